/*
 * Builds an implicit-choice menu screen that holds a Sudoku midlet reference and a table of manual
 * pages, and registers itself as the listener for its own commands. Selecting an entry delivers
 * List.SELECT_COMMAND to commandAction, which reads the chosen index; the exit command arrives
 * through the same method.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public class ManualScreen extends List implements CommandListener {

    /**
     * The owning midlet is passed in at construction and is final, so it is set exactly once.
     */
    private final Sudoku midlet;
    /**
     * Each row is a pair: index 0 is a page title and index 1 is its body text, with \n marking
     * paragraph breaks.
     */
    private final String[][] manual = {
        {"About","\"Sudoku v1.2\" was developed by Jan Example.\n\nFor more details about this little game, as well as some of my other projects, please see: http://games.example."},
        {"Introduction","Sudoku is a simple game of logic and reasoning that is easy to play and get hooked on. The game initially appeared in Japan about 20 years ago in several magazines and books. In the later years this phenomenon has also reached Europe.\n\nThere are some free levels that come with this game, and you can yourself use it to solve puzzles found in magazines and newspapers by adding them using the built-in editor."},
        {"The rules","The rules of the game are simple... All you need to do is place a number from 1-9 in each empty cell so that no number is used more than once in each row, column or 3x3 square."},
        {"Playing the game","The game is played, read the rules first, by moving the mouse pointer around the screen using the directional keys (or joystick if you have one), and by pressing fire you can enter a number into the selected cell (enter '0' to clear a cell). The game will check that your move is compliant with the rules, and warn you if you try to make an invalid move. \n\nIf you get stuck you can use the hint function via the soft-keys. Also, often when playing hard-levels you may find that there are several solutions to a sudoku-puzzle and you've taken the wrong \"path\" - for these kinds of problems you can use the \"step-back\" function via the soft keys to undo moves."},
        {"Editor","The game comes with a built-in level editor, \"Create level\", that can be accessed via \"Manage levels\", and provide you with the ability to either create new levels or type them in off a magazine or newspaper.\n\nThe editor works mostly in the same manner as the game itself, and is controlled via the direction pad using the fire-key to signal that you want to enter a number. When finished you can the save-key to store the level in the phones memory - take note of the number in the message because this is the number your level will be listed as when viewing \"Custom levels\"."},
        {"Download levels","If you get tired of the levels that have been supplied with the game, you also, in the addition to the level editor, have the option to download new levels via \"Manage levels\".\n\nYou should however take note that this will require a functioning WAP/GPRS-configuration as well as pay your cell-phone provider for the amount of traffic exchanged (GPRS) or time connected (WAP)."}
    };
    /**
     * Compared by identity in commandAction to tell the exit softkey apart from a list selection.
     */
    private Command exitCommand;

    ManualScreen(Sudoku midlet) {
        // IMPLICIT makes a single select on an entry fire List.SELECT_COMMAND at once, instead of
        // only moving a checkmark.
        super("Sheepdog", List.IMPLICIT);
        this.midlet = midlet;

        // Add menu items
        append("New game", null);
        // Entries are indexed in append order, so this entry is index 1 and the next is index 2,
        // which are the values commandAction sees.
        append("High score", null);
        append("Instructions", null);

        // Add user commands
        exitCommand = new Command("Exit", Command.EXIT, 1);
        // Type EXIT with priority 1; the device decides where the softkey appears.
        addCommand(exitCommand);

        // Add listener last
        setCommandListener(this);
    }

    /**
        User interaction.
     */
    public void commandAction(Command command, Displayable displayable) {
        if (command == List.SELECT_COMMAND) {
            // Returns -1 when no entry is selected, for example in an empty list, so the check
            // below skips the switch in that case.
            int selected_index = getSelectedIndex();

            // Was an item selected?
            if (selected_index != -1) {
                // Cases are keyed by menu position, so reordering the append calls changes which
                // case runs.
                switch (selected_index) {
                    case 0:
                        break;
                }
            }
        }
        else if (command == exitCommand) {
        }
    }
}

/*
 * Shows the manual as an implicit list of topic titles and opens a read-only Form holding the
 * chosen topic's text. The constructor appends titles in MANUAL_TOPICS row order, so a list index
 * maps straight to a row. commandAction serves both this list and every topic form it creates,
 * because each form gets the same back command and listener. Back from a form returns to this
 * list, and back from the list hands control to the owner's main menu.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;

/**
 * The list of topics inside the manual select screen.
 */
public final class ManualList extends List implements CommandListener {

	/**
	 * Supplies the display through Display.getDisplay, the list icon and showMainMenu. The
	 * constructor reads owner.listIcon, so callback must not be null.
	 */
	private final Sudoku owner; //Used to call owner to go back to main menu
	private Command okCommand, backCommand;
	/**
	 * Each row is {title, body}: column 0 is both the list entry and the form title, and column 1
	 * is the form text. Row 1 is also read by Sudoku.showLicense for the start-up license screen,
	 * so moving or renumbering that row changes what the user is asked to accept.
	 */
	public static final String[][] MANUAL_TOPICS = {
		{"About", "\"Sudoku v1.5\" was developed by Alex Example. "
		+ "Please read \"Terms of use\" for information on warranty "
		+ "(in short: ABSOLUTELY NO WARRANTY) and license details before "
		+ "using this product."
		+ "\n\nFor more details about this game, as well as some of my other "
		+ "projects, please see: http://author.example."},
		{"Terms of use", "Sudoku v1.5,\nCopyright (C) 2005\nAlex Example."
		+ "\n\nSudoku comes with ABSOLUTELY NO WARRANTY; for details please see "
		+ "the full license, GNU GPL version 2, at the following address: "
		+ "http://www.gnu.org/copyleft/gpl.html"
		+ "\n\nThis is free software, and you are welcome to redistribute "
		+ "it under certain conditions; for details see the license at the "
		+ "forementioned URL."
		+ "\n\nBy pressing \"OK\" you are stating that you have read and "
		+ "understood as well as agree to the terms of the license. By "
		+ "selecting \"Exit\" the program will exit."},
		{"Introduction", "Sudoku is a simple game of logic and reasoning that is "
		+ "easy to play and get hooked on. The game initially appeared "
		+ "in Japan about 20 years ago in several magazines and books. "
		+ "In the later years this phenomenon has also reached Europe."
		+ "\n\nThere are some free levels that come with this game, and you can "
		+ "yourself use it to solve puzzles found in magazines and newspapers "
		+ "by adding them using the built-in editor."},
		{"The rules", "The rules of the game are simple... All you need to do is "
		+ "place a number from 1-9 in each empty cell so that no number is used "
		+ "more than once in each row, column or 3x3 square."},
		{"Playing the game", "The game is played, read the rules first, by moving "
		+ "the mouse pointer around the screen using the directional keys (or joystick if you have one), "
		+ "and by pressing fire you can enter a number into the selected cell "
		+ "(enter '0' to clear a cell). The game will check that your move is "
		+ "compliant with the rules, and warn you if you try to make an invalid "
		+ "move. \n\nIf you get stuck you can use the hint function via the soft-keys. "
		+ "Also, often when playing hard-levels you may find that there are several "
		+ "solutions to a sudoku-puzzle and you've taken the wrong \"path\" - for "
		+ "these kinds of problems you can use the \"step-back\" function via the "
		+ "soft keys to undo moves."},
		{"Editor", "The game comes with a built-in level editor, \"Create level\", "
		+ "that can be accessed via \"Manage levels\", and provide you with the "
		+ "ability to either create new levels or type them in off a magazine "
		+ "or newspaper."
		+ "\n\nThe editor works mostly in the same manner as the game itself, "
		+ "and is controlled via the direction pad using the fire-key to "
		+ "signal that you want to enter a number. When finished you can the "
		+ "save-key to store the level in the phones memory - take note of "
		+ "the number in the message because this is the number your level "
		+ "will be listed as when viewing \"Custom levels\"."},
		{"Download levels", "If you get tired of the levels that have been "
		+ "supplied with the game, you also, in the addition to the level editor, "
		+ "have the option to download new levels via \"Manage levels\". " 
		+ "Normally five levels will be downloaded each time, but you are "
		+ "free to download as many levels as you want as long as there are "
		+ "levels available on the server."
		+ "\n\nYou should however take note that this will require a functioning "
		+ "WAP/GPRS-configuration as well as pay your cell-phone "
		+ "provider for the amount of traffic exchanged (GPRS) or possibly "
		+ "time connected (WAP)."}
	};

	public ManualList(Sudoku callback) {
		super("Manual", List.IMPLICIT);
		this.owner = callback;

		okCommand = new Command("Ok", Command.OK, 0);
		// Both commands have priority 0. backCommand is also added to every topic form, so this
		// one listener sees every back press.
		backCommand = new Command("Back", Command.BACK, 0);

		//Append manual topics to this List
		for(int i = 0; i < MANUAL_TOPICS.length; i++) {
			// Rows are appended in order, so getSelectedIndex later indexes MANUAL_TOPICS
			// directly, and a new topic only needs a new row.
			append(MANUAL_TOPICS[i][0], owner.listIcon);
		}

		addCommand(okCommand);
		addCommand(backCommand);
		setCommandListener(this);
	}

	public final void commandAction(Command c, Displayable d) {
		switch (c.getCommandType()) {
			case Command.OK:
			// In an IMPLICIT list, choosing an item fires List.SELECT_COMMAND, whose type is
			// SCREEN, so it falls through to the same branch as OK.
			case Command.SCREEN: //Selecting a list item arrives as Command.SCREEN
				int translated_index = getSelectedIndex();
				// A fresh Form is built on each selection and not kept. For example, selecting the
				// fourth entry reads row 3 and shows a form titled "The rules".
				Form newform = new Form(MANUAL_TOPICS[translated_index][0]); //Having topic title as a form title
				newform.addCommand(backCommand);
				newform.setCommandListener(this);
				newform.append(MANUAL_TOPICS[translated_index][1]);
				Display.getDisplay(owner).setCurrent(newform);
				break;
			case Command.BACK:
				// Because the listener is shared, the screen currently shown tells which one sent
				// BACK. If it is the list itself, the user leaves the manual; anything else is a
				// topic form, so the list is shown again.
				if (Display.getDisplay(owner).getCurrent() == this) { //BACK pressed in the topic list
					owner.showMainMenu();
				} else { //BACK pressed in a topic form
					Display.getDisplay(owner).setCurrent(this);
				}
				break;
		}
	}

}

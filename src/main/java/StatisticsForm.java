/*
 * Explains which statistics will be sent and offers Send or Cancel. Cancel returns to the owner's
 * feedback menu, and Send hands the upload to a new UploadCanvas.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

/**
 * Prompts user to send statistics to the server.
 */
public final class StatisticsForm extends Form implements CommandListener {

	private Command sendCommand, cancelCommand;
	private Sudoku owner;

	public StatisticsForm(Sudoku callback) {
		super("Send statistics");
		this.owner = callback;
		sendCommand = new Command("Send", Command.OK, 0);
		cancelCommand = new Command("Cancel", Command.CANCEL, 0);
		addCommand(sendCommand);
		addCommand(cancelCommand);
		append("This feedback tool enables you to give your thanks to the author "
		+ "by anonymously sending him some generic statistics about the games "
		+ "you've played. The data sent includes how many games you've finished, "
		+ "how many times the hints system were actually helpfull and so on."
		+ "\n\nA unique ID for your phone will be generated enabling you "
		+ "to update the statistics at a later moment.");
		setCommandListener(this);
	}

	public final void commandAction(Command c, Displayable d) {
		switch (c.getCommandType()) {
			case Command.CANCEL: //Just cancel...
				// Returns to the owner's feedbackMenu, the list that opens this form.
				Display.getDisplay(owner).setCurrent(owner.feedbackMenu);
				break;
			case Command.OK: //... or send
				// Values are read from settings when Send is pressed, falling back to -1 for the
				// id and 0 for each counter; the version is a fixed string. The UploadCanvas is
				// not stored here, and this form is passed to it along with the display.
				new UploadCanvas(Display.getDisplay(owner), this, SettingsStore.getSetting("upload_statistics_url", "http://stats.example/game_sudoku_statistics.php"), new String[][] {
										{"your_id_is", SettingsStore.getSetting("your_id_is", "-1")},
										{"version", "v1.5"},
										{"games_won", SettingsStore.getSetting("games_won", "0")},
										{"hints_used", SettingsStore.getSetting("hints_used", "0")},
										{"hints_failed", SettingsStore.getSetting("hints_failed", "0")},
										{"games_played", SettingsStore.getSetting("games_played", "0")}
										});
				break;
		}
	}

}

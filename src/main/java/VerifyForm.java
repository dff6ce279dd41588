/*
 * Builds a feedback form that asks whether the game works on this device and takes an optional
 * comment. Cancel returns to the game's feedback menu. Send hands the device platform, the chosen
 * answer, the comment and a fixed version string to an UploadCanvas, which posts them and later
 * returns to this form.
 */
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

public final class VerifyForm extends Form implements CommandListener {
    /**
     * Passed to Display.getDisplay, so it is the MIDlet; its feedbackMenu is the screen that
     * Cancel returns to.
     */
    private Sudoku game;

    /*
     * Form layout */
    private Command sendCommand;
    private Command cancelCommand;
    private ChoiceGroup worksChoice;
    private TextField commentField;

    public VerifyForm(Sudoku sudoku) {
        super("Verify working");

        this.game = sudoku;

        sendCommand = new Command("Send", Command.OK, 0);
        cancelCommand = new Command("Cancel", Command.CANCEL, 0);

        this.addCommand(sendCommand);
        this.addCommand(cancelCommand);

        append("Using this screen you can help the author by verifying wether the game works with your telephone. All that is sent to the author is information about what model cell-phone you are using.");

        // An exclusive choice, so exactly one of Yes or No is selected, and its label is the value
        // that gets sent.
        worksChoice = new ChoiceGroup("Works", ChoiceGroup.EXCLUSIVE,
                new String[] { "Yes", "No" }, new Image[] { null, null });
        commentField = new TextField("Comment", "", 160, TextField.ANY);

        append(worksChoice);
        append(commentField);

        setCommandListener(this);
    }

    /*
     * Called from the Form when a Command has been clicked */
    public final void commandAction(Command command, Displayable displayable) {
        // Dispatches on command type rather than on the command object; only CANCEL and OK are
        // handled.
        switch (command.getCommandType()) {
            case Command.CANCEL:
                // Close form and return to menu
                Display.getDisplay(game).setCurrent(game.feedbackMenu);
                break;

            case Command.OK:
                // Upload the given information

                // Get device info
                String platform = System.getProperty("microedition.platform");

                // The URL comes from the "upload_verify_url" setting when one is stored; this form
                // is passed as the screen to return to after the upload.
                new UploadCanvas(Display.getDisplay(game), this, SettingsStore.getSetting("upload_verify_url",
                        "http://games.example/game_sudoku_verify.php"),
                        new String[][] {
                            { "platform", platform == null ? "Unknown" : platform },
                            { "working", worksChoice.getString(worksChoice.getSelectedIndex()) },
                            { "comment", commentField.getString() },
                            { "version", "v1.5" } });
                break;
        }
    }
}

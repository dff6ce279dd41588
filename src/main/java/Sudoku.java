import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

/**
 * Commands are told apart by type and priority, not by identity. Commands that share a type on one
 * screen must keep distinct priorities: SCREEN 0/1/2 and CANCEL 5/6.
 */
public class Sudoku extends MIDlet implements CommandListener {

  private SudokuCanvas gameScreen; // Main game canvas
  private SudokuEditorCanvas levelEditor; // Level creation canvas
  private Displayable previousScreen; // Stores the screen we opened the level editor or game from
  private boolean initialized; // Application initialization flag

  // Common for all screens
  private Command okCommand, backCommand, saveCommand; // Navigation commands
  private Command editCommand, deleteCommand; // Level list commands
  private Command hintCommand, restartCommand, undoCommand; // Game screen commands
  private Command exitCommand; // Exit application

  // Menu structures
  private List mainMenu, playMenu, levelList, manageLevelsMenu, difficultyMenu; // Menus (Lists)
  protected List feedbackMenu; // Feedback menu
  private Form licenseForm; // License
  protected Image listIcon;
  private Image completedIcon, incompleteIcon;
  /**
   * Entry i of levelList shows level levelIds[i]. Both are rebuilt together in showLevelList, so
   * an index from the list can go straight into this array.
   */
  private int[] levelIds; // Stores valid level ids from the PuzzleRecord objects from last display of levelList
  private int lastLevelIndex; // Stores last accessed level category

  public Sudoku() {
    initialized = false;
  }

  public void startApp() {
    // startApp runs again after a pause. The flag keeps the menus and commands from being built a
    // second time.
    if (!initialized) { // Initialize application
      initUi(); // Create menu structure and show user interface
    }
  }
  
  public final void initUi() {
    // Load images once to ensure speed
    try {
      listIcon = Image.createImage("/icon.png");
      completedIcon = Image.createImage("/completed_true.png");
      incompleteIcon = Image.createImage("/completed_false.png");
    } catch (IOException ex) {
      ex.printStackTrace();
    }

    // Create and add commands to the menu
    okCommand = new Command("Ok", Command.OK, 0);
    backCommand = new Command("Back", Command.BACK, 0);
    // Exit has type BACK, so it goes through the BACK branch of commandAction. On the license form
    // that branch quits the application.
    exitCommand = new Command("Exit", Command.BACK, 0);
    // The SCREEN priorities 0, 1 and 2 map to hint, undo and restart in commandAction. The CANCEL
    // priorities 5 and 6 map to edit and delete.
    restartCommand = new Command("Restart", Command.SCREEN, 2);
    editCommand = new Command("Edit", Command.CANCEL, 5);
    deleteCommand = new Command("Delete", Command.CANCEL, 6);
    saveCommand = new Command("Save", Command.SCREEN, 0);
    hintCommand = new Command("Hint", Command.SCREEN, 0);
    undoCommand = new Command("Undo", Command.SCREEN, 1);

    // Create main menu
    mainMenu = new List("Sudoku", List.IMPLICIT);
    mainMenu.addCommand(okCommand);
    mainMenu.append("Play Sudoku", listIcon);
    mainMenu.append("Manage levels", listIcon);
    mainMenu.append("Manual", listIcon);
    mainMenu.append("Settings", listIcon);
    mainMenu.append("Feedback", listIcon);
    mainMenu.append("Exit", listIcon);
    mainMenu.setCommandListener(this);

    // Create feedback list
    feedbackMenu = new List("Feedback", List.IMPLICIT);
    feedbackMenu.addCommand(okCommand);
    feedbackMenu.addCommand(backCommand);
    feedbackMenu.append("Verify working", listIcon);
    feedbackMenu.append("Send statistics", listIcon);
    feedbackMenu.setCommandListener(this);

    // Create level manager list
    manageLevelsMenu = new List("Manage levels", List.IMPLICIT);
    manageLevelsMenu.addCommand(okCommand);
    manageLevelsMenu.addCommand(backCommand);
    manageLevelsMenu.append("Create level", listIcon);
    manageLevelsMenu.append("Download levels", listIcon);
    manageLevelsMenu.setCommandListener(this);

    // Create difficulty selector
    difficultyMenu = new List("Select skill", List.IMPLICIT);
    difficultyMenu.addCommand(okCommand);
    difficultyMenu.addCommand(backCommand);
    difficultyMenu.append("Easy", listIcon);
    difficultyMenu.append("Medium", listIcon);
    difficultyMenu.append("Hard", listIcon);
    difficultyMenu.setCommandListener(this);

    initialized = true;
    // The default of "0" shows the license on first start. Acceptance is stored as "1" when the
    // license form gets OK.
    if (Integer.parseInt(SettingsStore.getSetting("agreed_to_license", "0")) == 1) {
      new Splash(Display.getDisplay(this), mainMenu); // Launch splash if license was accepted, otherwise show license
    } else {
      showLicense();
    }
  }

  public void pauseApp() {
  }

  public void destroyApp(boolean unconditional) {
    if (gameScreen != null) { // Stop the current game
      gameScreen.pause();
      gameScreen = null;
    }
  }

  public void commandAction(Command c, Displayable d) {
    if (levelEditor != null && d == levelEditor) { // Need to handle saving levels
      if (c.getCommandType() == Command.BACK) { // Just exit
        levelEditor.stopLoop();
        Display.getDisplay(this).setCurrent(previousScreen);
        return;
      } else {
        // After saving, the command still goes through the switch below. The editor matches none
        // of the screens tested there, so nothing else happens.
        levelEditor.saveLevel(c.getCommandType());
      }
    }
    switch (c.getCommandType()) {
      case Command.SCREEN: // Handle user input in game screen
        if (gameScreen != null && d == gameScreen) {
          // These priorities are the ones given to hintCommand, undoCommand and restartCommand in
          // initUi.
          switch (c.getPriority()) {
            case 0:
              gameScreen.showHint();
              break;
            case 1:
              gameScreen.undo();
              break;
            case 2:
              gameScreen.startLevel();
              break;
          }
          break;
        }
        // Other screens: list selections are handled like OK
      case Command.OK: // Process commands
        if (d == licenseForm) { // User has ... hopefully ... read and understood license
          // Acceptance is stored before the splash starts, so the next launch skips the
          // license.
          SettingsStore.putSetting("agreed_to_license", "1");
          new Splash(Display.getDisplay(this), mainMenu); // Launch splash
        }
        if (d == mainMenu) {
          switch (mainMenu.getSelectedIndex()) {
            case 0:
              showPlayMenu();
              break;
            case 1:
              Display.getDisplay(this).setCurrent(manageLevelsMenu);
              break;
            case 2:
              Display.getDisplay(this).setCurrent(new ManualList(this));
              break;
            case 3:
              Display.getDisplay(this).setCurrent(new SettingsScreen(this));
              break;
            case 4:
              Display.getDisplay(this).setCurrent(feedbackMenu);
              break;
            case 5:
              destroyApp(true);
              notifyDestroyed(); // Exit
              break;
          }
        }
        if (d == feedbackMenu) {
          switch (feedbackMenu.getSelectedIndex()) {
            case 0:
              Display.getDisplay(this).setCurrent(new VerifyForm(this));
              break;
            case 1:
              Display.getDisplay(this).setCurrent(new StatisticsForm(this));
              break;
          }
        }
        if (d == levelList) {
          int d_index = levelList.getSelectedIndex();
          if (d_index >= 0) { // Start level
            startGame(levelIds[d_index]);
          }
        } else if (d == playMenu) {
          int d_index = playMenu.getSelectedIndex();
          // A saved game adds "Resume saved game" at index 0 and shifts every other entry down by
          // one. Category = index - 2 without a save, giving All -2, Custom -1, Easy 0, Medium 1,
          // Hard 2. With a save, index 1 ("All levels") gives 1 - 3 = -2.
          if (SettingsStore.getSetting("saved_state", null) != null) { // Need to adjust menu entry offset based on if game is saved
            if (d_index == 0) { // Handled separately
              startGame(-1);
            } else { // Shift to correct value
              lastLevelIndex = d_index - 3;
              showLevelList(lastLevelIndex);
            }
          } else {
            lastLevelIndex = d_index - 2;
            showLevelList(lastLevelIndex);
          }
        } else if (d == manageLevelsMenu) {
          switch (manageLevelsMenu.getSelectedIndex()) {
            case 0:
              openEditor(-1); // Create a new level
              break;
            case 1:
              Display.getDisplay(this).setCurrent(difficultyMenu); // Show level difficulty selector
              break;
          }
        }
        if (d == difficultyMenu) {
          new DownloadScreen(Display.getDisplay(this), difficultyMenu, difficultyMenu.getSelectedIndex()); // Handles the download of levels and displays it
        }
        break;
      case Command.BACK: // Screen dependant
        if (gameScreen != null && d == gameScreen) {
          gameScreen.pause();
          // previousScreen is the screen that was current when startGame ran. That is the play
          // menu for a resumed game and the level list otherwise.
          if (previousScreen == playMenu) { // Return to play menu or level list
            showPlayMenu();
          } else {
            showLevelList(lastLevelIndex);
          }
        } else if (d == licenseForm) { // Exit
          destroyApp(true);
          notifyDestroyed();
        } else if (d == levelList) {
          showPlayMenu(); // Return to "Play Sudoku" menu
        } else if (d == difficultyMenu) {
          Display.getDisplay(this).setCurrent(manageLevelsMenu);
        } else {
          showMainMenu();
        }
        break;
      // Among the screens using this listener, only the level list carries CANCEL commands. That
      // list is therefore built by the time this runs.
      case Command.CANCEL: // Edit or delete level in level list
        {
          int d_index = levelList.getSelectedIndex();
          if (d_index >= 0) { // Something is selected
            if (c.getPriority() == 5) { // editCommand? Edit level...
              openEditor(levelIds[d_index]);
            } else { // ... or delete.
              LevelStore.deleteLevel(levelIds[d_index]);
              // Rebuilding refreshes levelIds and keeps the selection, or moves it to the new last
              // entry.
              showLevelList(lastLevelIndex); // Show the updated list
            }
          }
        }
        break;
    }
  }

  public final void openEditor(int id) {
    // This is remembered so that BACK in the editor returns to the screen it was opened from.
    previousScreen = Display.getDisplay(this).getCurrent();
    levelEditor = new SudokuEditorCanvas(id);
    levelEditor.addCommand(saveCommand);
    levelEditor.addCommand(backCommand);
    levelEditor.setCommandListener(this);
    Display.getDisplay(this).setCurrent(levelEditor);
    levelEditor.startLoop(); // Start editor loop
  }

  // Displays the license
  public final void showLicense() {
    // Row 1 of MANUAL_TOPICS is the license. Reordering the manual changes what is shown here.
    licenseForm = new Form(ManualList.MANUAL_TOPICS[1][0]); // Terms of use
    licenseForm.addCommand(okCommand);
    licenseForm.addCommand(exitCommand);
    licenseForm.setCommandListener(this);
    licenseForm.append(ManualList.MANUAL_TOPICS[1][1]); // Add the license text
    Display.getDisplay(this).setCurrent(licenseForm);
  }

  public final void showPlayMenu() {
    // The menu is rebuilt each time so that the resume entry matches the current saved state. The
    // old selection is kept only while it is still in range.
    int old_index = -1;
    if (playMenu != null) { // Save selected item
      old_index = playMenu.getSelectedIndex();
    }

    playMenu = new List("Play Sudoku", List.IMPLICIT);
    playMenu.addCommand(okCommand);
    playMenu.addCommand(backCommand);
    if (SettingsStore.getSetting("saved_state", null) != null) { // Append "Resume saved game" if needed
      playMenu.append("Resume saved game", listIcon);
    }
    playMenu.append("All levels", listIcon);
    playMenu.append("Custom levels", listIcon);
    playMenu.append("Easy", listIcon);
    playMenu.append("Medium", listIcon);
    playMenu.append("Hard", listIcon);
    playMenu.setCommandListener(this);
    if (old_index != -1 && old_index < playMenu.size()) { // Restore selected item
      playMenu.setSelectedIndex(old_index, true);
    }
    Display.getDisplay(this).setCurrent(playMenu);
  }

  public final void startGame(int id) {
    // BACK on the game screen uses this to choose between the play menu and the level list.
    previousScreen = Display.getDisplay(this).getCurrent();
    gameScreen = new SudokuCanvas("Sudoku", id);
    gameScreen.addCommand(restartCommand);
    gameScreen.addCommand(backCommand);
    gameScreen.addCommand(hintCommand);
    gameScreen.addCommand(undoCommand);
    gameScreen.setCommandListener(this);
    Display.getDisplay(this).setCurrent(gameScreen);
    // The game starts only after its canvas is current.
    gameScreen.resume(); // Start the game
  }

  public final void showLevelList(int type) {
    int old_index = -1;
    if (levelList != null) { // Save old selected index
      old_index = levelList.getSelectedIndex();
    }
    levelList = new List("Select level", List.IMPLICIT);
    levelList.addCommand(okCommand);
    levelList.addCommand(backCommand);
    levelList.addCommand(deleteCommand);
    // Type -1 is the custom level category, the only one offered for editing.
    if (type == -1) { // Only custom levels can be edited
      levelList.addCommand(editCommand);
    }
    levelList.setCommandListener(this);

    // "setting_completed" is passed on as a flag; it defaults to on.
    Vector v = LevelStore.listLevels(type, Integer.parseInt(SettingsStore.getSetting("setting_completed", "1")) == 1);
    levelIds = new int[v.size()];
    for (int i = 0; i < v.size(); i++) {
      PuzzleRecord r = (PuzzleRecord) v.elementAt(i);
      levelIds[i] = r.id;
      if (r.completed) {
        levelList.append(r.label(), completedIcon);
      } else {
        levelList.append(r.label(), incompleteIcon);
      }
    }
    if (old_index != -1 && levelList.size() > 0) { // Restore old index
      if (old_index < levelList.size()) { // Same index if available
        levelList.setSelectedIndex(old_index, true);
      } else { // Otherwise, select the last item
        levelList.setSelectedIndex(levelList.size() - 1, true);
      }
    }
    Display.getDisplay(this).setCurrent(levelList);
  }

  public final void showMainMenu() {
    // Leaving for the main menu stops the game and drops it, so a later game starts fresh.
    if (gameScreen != null) { // Stop the current game
      gameScreen.pause();
      gameScreen = null;
    }
    Display.getDisplay(this).setCurrent(mainMenu);
  }
}

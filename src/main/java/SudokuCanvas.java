/*
 * Runs one Sudoku game on a GameCanvas. The constructor reads settings, sizes the board and calls
 * startLevel, which loads a level or restores a saved game. resume starts a thread whose run loop
 * polls keys in handleInput and draws the board or a message each frame. FIRE selects a cell, then
 * keyPressed writes the typed digit after checking row, column and box. messageExpiry picks the
 * screen: -1 keeps a message up, a future time shows it until then, anything else shows the board.
 * pause saves the toString text, which startLevel parses when the level id is -1.
 */
import java.io.IOException;
import java.util.Calendar;
import java.util.Stack;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.game.TiledLayer;

public final class SudokuCanvas
extends GameCanvas
implements Runnable
{
/**
 * Frames left before FIRE may select a cell again; set to 15 after a selection or digit and
 * counted down once per handleInput call.
 */
private int repeatCooldown = 0;
/**
 * Frames of input skipped after a digit is entered; keyReleased clears it early.
 */
private int keyPauseTimer = 0;
private int frameDelay;
private int moveStep;
/**
 * Seconds a temporary message stays up.
 */
private int messageDuration = 5;
/**
 * -1 means the message stays until the game ends, a time in the future means the message shows
 * until then, and 0 or a past time means the board is drawn.
 */
private long messageExpiry;
private String message;
private int levelId;
private long elapsedAtPause;
/**
 * Milliseconds, shifted so that now minus startTime is the time played.
 */
private long startTime;
private long solvedTime;
private int boardX;
private int boardY;
private int screenWidth;
private int screenHeight;
private int cursorX;
private int cursorY;
/**
 * The cursor starts on the centre cell.
 */
private int cursorCol = 4;
private int cursorRow = 4;
private int boardSize;
private int selCol;
private int selRow;
private int highlightSeconds = 5;
private int highlightCol;
private int highlightRow;
private long highlightUntil;
private int cellSize;
private boolean keyHeld;
private boolean awaitingDigit;
/**
 * Indexed as grid[column][row], with 0 for an empty cell; every method here uses that order.
 */
private int[][] grid;
private boolean[][] givens;
/**
 * Cell offsets from the board origin. They are filled while boardX and boardY are still 0, so each
 * use adds boardX or boardY.
 */
private int[] colX;
private int[] rowY;
private Image centerImage;
private TiledLayer background;
private Font defaultFont;
private Font smallFont;
private Font bigFont;
private int lineHeight;
private int bigBaseline;
private int smallBaseline;
private int candidateSpacing;
private int[] palette;
/**
 * candidates[n] is true when digit n+1 fits the selected cell.
 */
private boolean[] candidates = new boolean[9];
private Sprite cursor;
private String title;
private Stack undoStack;
private final Graphics graphics;
/**
 * The run loop keeps going only while this field holds its own thread; pause sets it to null and
 * resume replaces it.
 */
private volatile Thread thread = null;
private boolean colorFinals;
private boolean alternateControl;
private boolean fullScreen;
private boolean titleEnabled;
private boolean showClock;
private boolean showDuration;
private boolean showBackground;
private boolean showCandidates;
private int theme;
public boolean solved;
public boolean levelMissing;

public SudokuCanvas(String gameTitle, int levelNumber) {
super(false);
this.title = gameTitle;
this.levelId = levelNumber;
// Every flag is stored as a string, and "1" means on.
fullScreen = Integer.parseInt(SettingsStore.getSetting("setting_fullscreen", "0")) == 1;
if (fullScreen)
setFullScreenMode(true);
graphics = getGraphics();
screenWidth = getWidth();
screenHeight = getHeight();
defaultFont = graphics.getFont();
lineHeight = defaultFont.getHeight() + 2;


int framedelay_default = 30;
int frameresolution_default = 2;
showCandidates = Integer.parseInt(SettingsStore.getSetting("setting_show_candidates", "0")) == 1;
colorFinals = Integer.parseInt(SettingsStore.getSetting("setting_color_finals", "1")) == 1;
alternateControl = Integer.parseInt(SettingsStore.getSetting("setting_control_alternate", "1")) == 1;
showDuration = Integer.parseInt(SettingsStore.getSetting("setting_show_duration", "1")) == 1;
showClock = Integer.parseInt(SettingsStore.getSetting("setting_show_clock", "1")) == 1;
showBackground = Integer.parseInt(SettingsStore.getSetting("setting_background", "1")) == 1;
titleEnabled = Integer.parseInt(SettingsStore.getSetting("setting_enable_title", "1")) == 1;
theme = Integer.parseInt(SettingsStore.getSetting("setting_selected_theme", "1"));
palette = Themes.themePalettes[theme];
frameDelay = Integer.parseInt(SettingsStore.getSetting("setting_framedelay", Integer.toString(framedelay_default)));
moveStep = Integer.parseInt(SettingsStore.getSetting("setting_frameresolution", Integer.toString(frameresolution_default)));

// Example: a 176x208 screen with lineHeight 16 and title on gives titleHeight 32 and available
// height 176, so size 176, cellSize (176-16)/9 = 17 and boardSize 9*17+8 = 161, allowing one pixel
// of line between cells.
int titleHeight = lineHeight * (titleEnabled ? 2 : 1);
int availableHeight = screenHeight - titleHeight;
int size = screenWidth > availableHeight ? availableHeight : screenWidth;
cellSize = (size - 16) / 9;
boardSize = 9 * cellSize + 8;
colX = new int[11];
rowY = new int[11];
colX[0] = boardX + 1;
rowY[0] = boardY + 1;
// With cellSize 17, colX[1] = 17+1+1 = 19, so cell 0 covers offsets 1 to 17 and offset 18 is its
// line.
for (int n = 1; n < 11; ++n) {
colX[n] = boardX + n * cellSize + n + 1;
rowY[n] = boardY + n * cellSize + n + 1;
}
boardX = (screenWidth - boardSize) / 2 - 1;
if (titleEnabled)
boardY = lineHeight + 4 + (screenHeight - boardSize - (lineHeight + 4) * 2) / 2;
else
boardY = 2 + (screenHeight - boardSize - (lineHeight + 4) - 2) / 2;
try {
cursor = new Sprite(Image.createImage(Themes.cursorImages[this.theme]), 11, 19);
// The cursor tip sits two thirds of the way into the cell, here the centre cell.
this.cursorX = this.boardX + this.colX[this.cursorCol] + this.cellSize - this.cellSize / 3;
this.cursorY = this.boardY + this.rowY[this.cursorRow] + this.cellSize - this.cellSize / 3;
cursor.setPosition(this.cursorX, this.cursorY);
if (Themes.symbolImages[this.theme] != null)
centerImage = Image.createImage(Themes.symbolImages[this.theme]);
if (Themes.backgroundImages[this.theme] != null) {
// 48-pixel tiles, with one extra row and column so a partial tile still covers the screen edge,
// all filled with tile 1.
this.background = new TiledLayer(this.screenWidth / 48 + 1, this.screenHeight / 48 + 1, Image.createImage(Themes.backgroundImages[this.theme]), 48, 48);
this.background.fillCells(0, 0, this.screenWidth / 48 + 1, this.screenHeight / 48 + 1, 1);
} else {
// Without a background image the plain palette colour is always used.
showBackground = false;
}
} catch (IOException e) {
e.printStackTrace();
}

initFonts();
startLevel();
}

private void initFonts() {
// Tries medium and then large; it keeps the largest bold font shorter than a cell for given
// digits, with the plain font of the same size for entries. If the medium font is already too
// tall, both stay small and plain.
int[] fontSizes = {Font.SIZE_MEDIUM, Font.SIZE_LARGE};
smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
bigFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
for (int i = 0; i < fontSizes.length; ++i) {
Font f = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, fontSizes[i]);
if (f.getHeight() >= cellSize) break;
bigFont = f;
smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, fontSizes[i]);
}
// Top offsets that centre each font vertically in a cell.
bigBaseline = (cellSize - bigFont.getHeight()) / 2;
smallBaseline = (cellSize - smallFont.getHeight()) / 2;
// Spacing for the nine candidate digits starts at two character widths and shrinks so they fit
// beside the clock. Example: width 176, digit width 6 and clock width 48 give spacing 12 and room
// 172-48-12 = 112, and 9*12 = 108 fits.
int charWidth = smallFont.charWidth('0');
int suggestedSpacing = charWidth * 2;
int maxWidth = screenWidth - 4;
String maxTimeText = "00:00:00";
int timeWidth = smallFont.stringWidth(maxTimeText);
maxWidth -= timeWidth + suggestedSpacing;
if (suggestedSpacing * 9 > maxWidth) {
suggestedSpacing = maxWidth / 9;
}
candidateSpacing = suggestedSpacing;
}

public final void startLevel() {
// Every call counts as a played game, resumed ones included.
int games_played = Integer.parseInt(SettingsStore.getSetting("games_played", "0"));
games_played++;
SettingsStore.putSetting("games_played", Integer.toString(games_played));
String[] fields = null;
// Level id -1 means restoring from the saved_state setting.
boolean resume = levelId == -1;
// Start time is rounded down to a whole second.
startTime = System.currentTimeMillis() / 1000L * 1000L;
if (resume) {
String savedState = SettingsStore.getSetting("saved_state", "");
fields = splitFields(savedState);
// Saved text must split into exactly level, seconds and 81 cell digits.
if (fields.length == 3 && fields[2].length() == 81) {
try {
levelId = Integer.parseInt(fields[0]);
int savedTime = Integer.parseInt(fields[1]);
// Back-dating the start by the saved seconds makes the timer continue from where it stopped.
startTime -= savedTime * 1000;
grid = LevelStore.loadLevel(levelId);
}
catch (Exception e) {
System.err.println("Restoring data failed due to invalid data...");
grid = null;
}
} else {
System.err.println("Restoring data failed due to invalid data...");
grid = null;
}
} else {
grid = LevelStore.loadLevel(levelId);
}
if (grid == null) {
levelMissing = true;
message = "No such level!";
messageExpiry = -1L;
} else {
// Givens come from the loaded level before saved entries are laid over it, so restored entries
// stay editable.
givens = new boolean[9][9];
undoStack = new Stack();
for (int i = 0; i < 9; ++i) {
for (int j = 0; j < 9; ++j) {
if (grid[i][j] == 0) continue;
givens[i][j] = true;
}
}
if (resume) {
for (int l = 0; l < 9; ++l) {
for (int m = 0; m < 9; ++m) {
char fillChar = fields[2].charAt(l * 9 + m);
int n = fillChar - '0';
// A '0' in the saved digits leaves the cell as the level had it.
if (n == 0) continue;
grid[l][m] = n;
}
}
}
messageExpiry = 0L;
}
highlightUntil = 0L;
solved = false;
awaitingDigit = false;
// The time played so far, for resume to count on from.
elapsedAtPause = System.currentTimeMillis() - startTime;
}

/**
 * The new thread starts first, then startTime is moved forward so the paused span is not counted;
 * startLevel set elapsedAtPause, so the first resume keeps its time.
 */
public final synchronized void resume() {
thread = new Thread(this);
thread.start();
startTime = System.currentTimeMillis() - elapsedAtPause;
}

/**
 * Clearing thread ends the run loop on its next check. A missing level or a solved game removes
 * the save; otherwise the current board is stored.
 */
public final synchronized void pause() {
elapsedAtPause = System.currentTimeMillis() - startTime;
thread = null;
if (levelMissing) {
SettingsStore.removeSetting("saved_state");
return;
}
if (!solved) {
String savedState = toString();
SettingsStore.putSetting("saved_state", savedState);
} else {
SettingsStore.removeSetting("saved_state");
}
}

/**
 * Each frame draws only while the canvas is shown, then waits out the rest of frameDelay ms; e.g.
 * delay 30 and a 12 ms frame wait 18 ms. A slower frame only yields. An interrupt ends the loop.
 */
public final void run() {
Thread myThread = Thread.currentThread();
try {
while (myThread == thread) {
long startFrameTime = System.currentTimeMillis();
if (this.isShown()) {
// Input is read only while the board is showing, so a message screen ignores the arrows and FIRE.
if (messageExpiry != -1L && System.currentTimeMillis() >= messageExpiry) {
handleInput();
drawBoard();
} else {
drawMessage();
}
}
long elapsed;
if ((elapsed = System.currentTimeMillis() - startFrameTime) < frameDelay) {
synchronized (this) {
this.wait(frameDelay - elapsed);
continue;
}
}
Thread.yield();
}
}
catch (InterruptedException e) {}
}

private void handleInput() {
// The cooldown counts down even on frames skipped below.
if (repeatCooldown > 0) --repeatCooldown;
int keyState = getKeyStates();
if (keyPauseTimer > 0) { --keyPauseTimer; return;
}
// While a digit is awaited, arrows and FIRE are ignored and keyPressed handles the digit.
if (awaitingDigit) return;
if ((keyState & FIRE_PRESSED) != 0)
selectCellAtCursor();
if (alternateControl) {
// In cell mode moveCursor sets keyHeld, so each press moves one cell until keyReleased clears it.
if (keyHeld)
return;
if ((keyState & LEFT_PRESSED) != 0)
moveCursor(-1, 0);
if ((keyState & RIGHT_PRESSED) != 0)
moveCursor(1, 0);
if ((keyState & UP_PRESSED) != 0)
moveCursor(0, -1);
if ((keyState & DOWN_PRESSED) != 0)
moveCursor(0, 1);
} else {
// In free mode the cursor moves moveStep pixels per frame while held and is clamped to the board
// rectangle.
if ((keyState & LEFT_PRESSED) != 0)
cursorX -= moveStep;
if ((keyState & RIGHT_PRESSED) != 0)
cursorX += moveStep;
if ((keyState & UP_PRESSED) != 0)
cursorY -= moveStep;
if ((keyState & DOWN_PRESSED) != 0)
cursorY += moveStep;
if (cursorX > boardX + boardSize)
cursorX = boardX + boardSize;
if (cursorX < boardX)
cursorX = boardX;
if (cursorY < boardY)
cursorY = boardY;
if (cursorY > boardY + boardSize)
cursorY = boardY + boardSize;
cursor.setPosition(cursorX, cursorY);
}
}

/**
 * Moves one cell unless that would leave columns or rows 0 to 8, then puts the cursor two thirds
 * into the new cell.
 */
private void moveCursor(int dx, int dy) {
if (dx < 0 && cursorCol == 0)
return;
if (dy < 0 && cursorRow == 0)
return;
if (dx > 0 && cursorCol == 8)
return;
if (dy > 0 && cursorRow == 8)
return;
cursorCol += dx;
cursorRow += dy;
keyHeld = true;
cursorX = boardX + colX[cursorCol] + cellSize - cellSize / 3;
cursorY = boardY + rowY[cursorRow] + cellSize - cellSize / 3;
cursor.setPosition(cursorX, cursorY);
}

protected final void keyPressed(int keyCode) {
if (!awaitingDigit) {
// Star, pound or 0 closes only a temporary message; -1 is excluded by the check for a positive
// value. keyHeld then blocks arrow moves until release.
if (messageExpiry > 0L && (keyCode == Canvas.KEY_STAR || keyCode == Canvas.KEY_POUND || keyCode == Canvas.KEY_NUM0)) {
repeatCooldown = 15;
messageExpiry = 0L;
keyHeld = true;
}
return;
}
int digit = -1;
// The keypad digits 0 to 9, and 0 clears the cell.
if (keyCode == Canvas.KEY_NUM0) digit = 0;
if (keyCode == Canvas.KEY_NUM1) digit = 1;
if (keyCode == Canvas.KEY_NUM2) digit = 2;
if (keyCode == Canvas.KEY_NUM3) digit = 3;
if (keyCode == Canvas.KEY_NUM4) digit = 4;
if (keyCode == Canvas.KEY_NUM5) digit = 5;
if (keyCode == Canvas.KEY_NUM6) digit = 6;
if (keyCode == Canvas.KEY_NUM7) digit = 7;
if (keyCode == Canvas.KEY_NUM8) digit = 8;
if (keyCode == Canvas.KEY_NUM9) digit = 9;
// Keys other than 0 to 9 leave the cell still waiting for a digit.
if (digit != -1) {
// The old value is pushed before every digit, so an undo after a rejected digit writes back the
// same value.
pushUndo();
if (digit == 0) {
grid[selCol][selRow] = 0;
} else if (isValidMove(digit)) {
grid[selCol][selRow] = digit;
// A full grid counts as solved, since each entry passed isValidMove when it was typed.
if (isGridFull()) {
solvedTime = System.currentTimeMillis();
message = "You solved it!";
messageExpiry = -1L;
// Seconds from the (possibly back-dated) start to the solve.
int timeTaken = (int)(solvedTime - startTime) / 1000;
LevelStore.setLevelResult(levelId, timeTaken);
int games_won = Integer.parseInt(SettingsStore.getSetting("games_won", "0"));
games_won++;
SettingsStore.putSetting("games_won", Integer.toString(games_won));
solved = true;
}
} else {
// isValidMove has already set the conflict text shown here.
messageExpiry = System.currentTimeMillis() + messageDuration * 1000;
}
awaitingDigit = false;
keyPauseTimer = 10;
repeatCooldown = 15;
}
}

protected final void keyReleased(int keyCode) {
keyHeld = false;
if (keyPauseTimer > 0) keyPauseTimer = 0;
}

/**
 * Scans the selected cell's column, then row, then 3x3 box, skipping the cell itself, and names
 * the first clash in message. Example: column 4, row 7 gives a box starting at column 3, row 6.
 */
private boolean isValidMove(int digit) {
for (int row = 0; row < 9; ++row) {
if (selRow == row || grid[selCol][row] != digit) continue;
message = "Column overlap";
return false;
}
for (int col = 0; col < 9; ++col) {
if (selCol == col || grid[col][selRow] != digit) continue;
message = "Row overlap";
return false;
}
int squareStartCol = selCol / 3 * 3;
int squareStartRow = selRow / 3 * 3;
for (int i = 0; i < 3; ++i) {
for (int j = 0; j < 3; ++j) {
if (squareStartCol + i == selCol && squareStartRow + j == selRow || grid[squareStartCol + i][squareStartRow + j] != digit) continue;
message = "Square overlap";
return false;
}
}
return true;
}

private boolean isGridFull() {
for (int i = 0; i < 9; ++i) {
for (int j = 0; j < 9; ++j) {
if (grid[i][j] != 0) continue;
return false;
}
}
return true;
}

/**
 * absX and absY are the cursor's offset from the board origin. A column or row is found only where
 * that offset lies inside a cell span colX[i-1] to colX[i]-2; a point on a grid line leaves -1 and
 * nothing is selected. Givens cannot be selected, and neither can any cell while the cooldown
 * runs.
 */
private void selectCellAtCursor() {
if (solved) return;
int absX = Math.abs(boardX - cursorX);
int absY = Math.abs(boardY - cursorY);
selCol = -1;
selRow = -1;
for (int i = 1; i < colX.length - 1; ++i) {
if (colX[i - 1] <= absX && colX[i] - 2 >= absX) {
selCol = i - 1;
}
if (rowY[i - 1] > absY || rowY[i] - 2 < absY)
continue;
selRow = i - 1;
}
if (selCol != -1 && selRow != -1 && !givens[selCol][selRow] && repeatCooldown == 0) {
repeatCooldown = 15;
awaitingDigit = true;
if (showCandidates) computeCandidates();
}
}

/**
 * Starts with all nine digits allowed and strikes each one seen elsewhere in the selected cell's
 * column, row and box.
 */
private void computeCandidates() {
for (int i = 0; i < 9; ++i)
candidates[i] = true;
for (int row = 0; row < 9; ++row) {
if (selRow == row) continue;
if (grid[selCol][row] > 0)
candidates[grid[selCol][row] - 1] = false;
}
for (int col = 0; col < 9; ++col) {
if (selCol == col) continue;
if (grid[col][selRow] > 0)
candidates[grid[col][selRow] - 1] = false;
}
int squareStartCol = selCol / 3 * 3;
int squareStartRow = selRow / 3 * 3;
for (int i = 0; i < 3; ++i) {
for (int j = 0; j < 3; ++j) {
if (squareStartCol + i == selCol && squareStartRow + j == selRow || grid[squareStartCol + i][squareStartRow + j] <= 0) continue;
candidates[grid[squareStartCol + i][squareStartRow + j] - 1] = false;
}
}
}

/**
 * Blocked while any message is up. Each entry is {column, row, old value}; the restored cell is
 * outlined for highlightSeconds.
 */
public final void undo() {
if (solved) return;
if (messageExpiry == -1L || messageExpiry > System.currentTimeMillis())
return;
if (!undoStack.empty()) {
int[] stored = (int[])undoStack.pop();
grid[stored[0]][stored[1]] = stored[2];
highlightCol = stored[0];
highlightRow = stored[1];
highlightUntil = System.currentTimeMillis() + highlightSeconds * 1000;
}
}

private void pushUndo() {
undoStack.push(new int[] { selCol, selRow, grid[selCol][selRow] });
}

/**
 * Each call counts in hints_used. It scans columns, then rows, for the first empty cell where
 * exactly one digit is missing from its row, column and box, and reports it as 1-based (column,
 * row). With no such cell it counts a failed hint instead.
 */
public final void showHint() {
if (solved) return;
if (messageExpiry == -1L || messageExpiry > System.currentTimeMillis())
return;
int hints = Integer.parseInt(SettingsStore.getSetting("hints_used", "0"));
SettingsStore.putSetting("hints_used", Integer.toString(++hints));
for (int i = 0; i < 9; ++i) {
for (int j = 0; j < 9; ++j) {
if (grid[i][j] != 0) continue;
boolean[] occurs = new boolean[9];
for (int l = 0; l < 9; ++l) {
if (l == i || grid[l][j] == 0) continue;
occurs[grid[l][j] - 1] = true;
}
for (int m = 0; m < 9; ++m) {
if (m == j || grid[i][m] == 0) continue;
occurs[grid[i][m] - 1] = true;
}
int squareStartCol = i / 3 * 3;
int squareStartRow = j / 3 * 3;
for (int n = 0; n < 3; ++n) {
for (int o = 0; o < 3; ++o) {
if (grid[squareStartCol + n][squareStartRow + o] == 0 || squareStartCol + n == i && squareStartRow + o == j) continue;
occurs[grid[squareStartCol + n][squareStartRow + o] - 1] = true;
}
}
int count = 0;
for (int p = 0; p < 9; ++p) {
if (occurs[p]) continue;
++count;
}
if (count != 1) continue;
int hintValue = 0;
// Finds the one digit index not marked as seen.
while (hintValue < 9 && occurs[hintValue]) {
++hintValue;
}
message = "Hint: (" + (i + 1) + "," + (j + 1) + ") = " + (hintValue + 1);
messageExpiry = System.currentTimeMillis() + messageDuration * 1000;
highlightCol = i;
highlightRow = j;
highlightUntil = System.currentTimeMillis() + highlightSeconds * 1000;
return;
}
}
int failedHints = Integer.parseInt(SettingsStore.getSetting("hints_failed", "0"));
SettingsStore.putSetting("hints_failed", Integer.toString(++failedHints));
message = "Hint: No clue!";
messageExpiry = System.currentTimeMillis() + messageDuration * 1000;
}

/**
 * Draws the background, a rounded panel, the theme symbol if any, and the message centred near the
 * bottom.
 */
private void drawMessage() {
if (showBackground) {
this.background.paint(this.graphics);
} else {
this.graphics.setColor(this.palette[0]);
this.graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
}
this.graphics.setColor(this.palette[10]);
this.graphics.fillRoundRect(10, 15, this.screenWidth - 20, this.screenHeight - 30, 15, 15);
this.graphics.setColor(this.palette[11]);
this.graphics.drawRoundRect(10, 15, this.screenWidth - 20, this.screenHeight - 30, 15, 15);
if (centerImage != null) {
graphics.drawImage(this.centerImage, this.screenWidth / 2, this.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
}
this.graphics.setColor(this.palette[12]);
this.graphics.drawString(this.message, this.screenWidth / 2, this.screenHeight - 17, Graphics.HCENTER | Graphics.BOTTOM);
this.flushGraphics();
}

/**
 * Draws a double frame, the board fill and shaded givens, then the grid.
 */
private void drawBoard() {
if (showBackground) {
background.paint(this.graphics);
} else {
this.graphics.setColor(this.palette[0]);
this.graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
}
this.graphics.setColor(this.palette[1]);
this.graphics.drawRect(this.boardX, this.boardY, boardSize + 1, boardSize + 1);
this.graphics.drawRect(this.boardX - 1, this.boardY - 1, boardSize + 3, boardSize + 3);
this.graphics.setColor(this.palette[2]);
this.graphics.fillRect(this.boardX + 1, this.boardY + 1, boardSize, boardSize);
if (colorFinals) {
this.graphics.setColor(this.palette[16]);
for (int i = 0; i < 9; ++i) {
for (int j = 0; j < 9; ++j) {
if (this.grid[i][j] == 0 || !givens[i][j]) continue;
this.graphics.fillRect(this.boardX + i * cellSize + i + 1, this.boardY + j * cellSize + j + 1, cellSize, cellSize);
}
}
}
this.graphics.setColor(this.palette[3]);
// Each inner boundary gets a one-pixel line; every third also gets lines on both sides, making box
// borders three pixels thick.
for (int k = 1; k < 9; ++k) {
if (k % 3 == 0) {
this.graphics.drawLine(this.boardX + 1, this.boardY + k * cellSize + k - 1, this.boardX + boardSize, this.boardY + k * cellSize + k - 1);
this.graphics.drawLine(this.boardX + 1, this.boardY + k * cellSize + k + 1, this.boardX + boardSize, this.boardY + k * cellSize + k + 1);
this.graphics.drawLine(this.boardX + k * this.cellSize + k - 1, this.boardY + 1, this.boardX + k * this.cellSize + k - 1, this.boardY + boardSize);
this.graphics.drawLine(this.boardX + k * this.cellSize + k + 1, this.boardY + 1, this.boardX + k * this.cellSize + k + 1, this.boardY + boardSize);
}
this.graphics.drawLine(this.boardX + k * this.cellSize + k, this.boardY + 1, this.boardX + k * this.cellSize + k, this.boardY + boardSize);
this.graphics.drawLine(this.boardX + 1, this.boardY + k * this.cellSize + k, this.boardX + boardSize, this.boardY + k * this.cellSize + k);
}
for (int l = 0; l < 9; ++l) {
for (int m = 0; m < 9; ++m) {
if (this.grid[l][m] == 0) continue;
// Givens use the bold big font and palette 4, entries the plain font and palette 5.
if (givens[l][m]) {
this.graphics.setFont(bigFont);
this.graphics.setColor(this.palette[4]);
this.graphics.drawString(Integer.toString(this.grid[l][m]), this.boardX + this.colX[l] + this.cellSize / 2, this.boardY + this.rowY[m] + this.bigBaseline, Graphics.HCENTER | Graphics.TOP);
continue;
}
this.graphics.setFont(smallFont);
this.graphics.setColor(this.palette[5]);
this.graphics.drawString(Integer.toString(this.grid[l][m]), this.boardX + this.colX[l] + this.cellSize / 2, this.boardY + this.rowY[m] + this.smallBaseline, Graphics.HCENTER | Graphics.TOP);
}
}
this.graphics.setFont(this.defaultFont);
if (System.currentTimeMillis() < highlightUntil) {
this.graphics.setColor(this.palette[6]);
this.graphics.drawRect(this.boardX + this.colX[highlightCol], this.boardY + this.rowY[highlightRow], this.cellSize - 1, this.cellSize - 1);
}
if (awaitingDigit && selCol != -1 && selRow != -1) {
this.graphics.setColor(this.palette[7]);
this.graphics.drawRect(this.boardX + this.colX[selCol], this.boardY + this.rowY[selRow], this.cellSize - 1, this.cellSize - 1);
}
if (titleEnabled) {
this.graphics.setColor(this.palette[8]);
this.graphics.drawLine(9, lineHeight - 2, this.screenWidth - 9, lineHeight - 2);
this.graphics.drawLine(5, lineHeight, this.screenWidth - 5, lineHeight);
this.graphics.setColor(this.palette[9]);
this.graphics.drawString(this.title, this.screenWidth / 2, 0, Graphics.HCENTER | Graphics.TOP);
}
this.graphics.setColor(this.palette[8]);
this.graphics.drawLine(0, this.screenHeight - lineHeight, this.screenWidth, this.screenHeight - lineHeight);
this.graphics.setColor(this.palette[9]);
// The right corner shows the time played, or the wall clock if duration is off.
if (showDuration) {
long timeSpent = (System.currentTimeMillis() - startTime) / 1000L;
this.graphics.drawString(formatTime((int)timeSpent), this.screenWidth - 2, this.screenHeight, Graphics.RIGHT | Graphics.BOTTOM);
} else if (showClock) {
this.graphics.drawString(formatTime(clockSeconds()), this.screenWidth - 2, this.screenHeight, Graphics.RIGHT | Graphics.BOTTOM);
}
// The left corner lists candidate digits, greying excluded ones with palette 17, or prompts for a
// digit; otherwise it shows the clock when both time displays are on.
if (awaitingDigit) {
if (showCandidates) {
for (int n = 0; n < 9; ++n) {
if (candidates[n]) {
this.graphics.setColor(this.palette[9]);
} else {
this.graphics.setColor(this.palette[17]);
}
this.graphics.drawChar((char)('1' + n), 2 + n * this.candidateSpacing, this.screenHeight, Graphics.LEFT | Graphics.BOTTOM);
}
} else {
this.graphics.setColor(this.palette[9]);
this.graphics.drawString("Enter a digit...", 2, this.screenHeight, Graphics.LEFT | Graphics.BOTTOM);
}
} else if (showClock && showDuration) {
this.graphics.drawString(formatTime(clockSeconds()), 2, this.screenHeight, Graphics.LEFT | Graphics.BOTTOM);
}
this.cursor.paint(this.graphics);
this.flushGraphics();
}

// Seconds since midnight in the phone's default time zone.
private static int clockSeconds() {
Calendar now = Calendar.getInstance();
return now.get(Calendar.HOUR_OF_DAY) * 3600 + now.get(Calendar.MINUTE) * 60 + now.get(Calendar.SECOND);
}

/**
 * Builds HH:MM:SS by appending each field's leading zero before writing the previous field.
 * Example: 3725 gives 1, 2 and 5, building "0", "01:0", "01:02:0", then "01:02:05".
 */
private static String formatTime(int seconds) {
String out = "";
int hours = seconds / 3600;
int minutes = (seconds - hours * 3600) / 60;
int remainingSeconds = seconds - hours * 3600 - minutes * 60;
if (hours < 10) out = out + '0';
if (minutes < 10) out = out + hours + ":" + '0'; else out = out + hours + ":";
if (remainingSeconds < 10) out = out + minutes + ":" + '0'; else out = out + minutes + ":";
out = out + remainingSeconds;
return out;
}

// Saved state: level|elapsed seconds|81 cell digits
public final String toString() {
String result = "";
result = result + levelId + "|";
// Whole seconds played, the value startLevel back-dates from.
result = result + (int)(System.currentTimeMillis() - startTime) / 1000 + "|";
// Cells are written column by column, matching how startLevel reads them back.
for (int i = 0; i < 9; ++i) {
for (int j = 0; j < 9; ++j) {
result = result + Integer.toString(grid[i][j]);
}
}
return result;
}

/**
 * Splits on '|' and keeps empty pieces: "" gives one empty field and a trailing '|' adds an empty
 * last field. The Stack is used only as a growable list.
 */
private static String[] splitFields(String input) {
Stack fields = new Stack();
String remaining = input;
while (remaining != null) {
int position;
if ((position = remaining.indexOf('|')) == -1) {
fields.addElement(remaining);
remaining = null; continue;
}
fields.addElement(remaining.substring(0, position));
remaining = remaining.substring(position + 1);
}
String[] result = new String[fields.size()];
for (int i = 0; i < result.length; ++i) {
result[i] = (String)fields.elementAt(i);
}
return result;
}
}

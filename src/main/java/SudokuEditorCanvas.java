/*
 * Runs a full-screen editor for a 9x9 grid of digits on a MIDP GameCanvas. The constructor reads
 * theme and control settings, loads or creates the grid and works out the board layout. startLoop
 * starts a thread in run that, each frame, either shows a timed message window or polls keys and
 * redraws the board. FIRE over a cell opens a digit prompt, and keyPressed then writes the digit
 * into grid; saveLevel stores the grid and starts the message. Cursor, prompt and cooldown fields
 * are shared between the key callbacks and the loop thread.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.game.TiledLayer;

/**
 * The canvas is the actual class where all the drawing of images takes place ;).It is
 * also responsible for catching and processing all key events.
 */
public final class SudokuEditorCanvas extends GameCanvas implements Runnable {
    /**
     * Frames left before FIRE may open another prompt; handleInput counts it down once per frame,
     * and pickCell and keyPressed set it to 15 (about 450 ms at a 30 ms frame delay).
     */
    private int pickCooldown;
    /**
     * Frames during which polled keys are ignored after a digit is entered; keyReleased clears it
     * early.
     */
    private int inputCooldown;
    private int levelId;
    private int frameDelay;
    private int moveStep;

    private String message;
    private int messageSeconds;
    /**
     * Time in milliseconds until which run draws the message window instead of the board; 0 means
     * no message is shown.
     */
    private long messageExpiry;

    private int cellSize;
    private int boardX;
    private int boardY;
    private int screenWidth;
    private int screenHeight;
    /**
     * Top-left position of the cursor sprite in screen pixels; pickCell measures it against boardX
     * and boardY to find a cell.
     */
    private int cursorX;
    private int cursorY;
    /**
     * Cell indices 0 to 8 used only by the alternate controls; they start at the centre cell.
     */
    private int selectedCol;
    private int selectedRow;
    private int boardSize;
    /**
     * Cell found by the last pickCell, or -1 when the cursor lay on a grid line.
     */
    private int hitCol;
    private int hitRow;
    /**
     * Set by moveCursor and cleared by keyReleased, so each press of a direction key moves one
     * cell under the alternate controls.
     */
    private boolean cursorMoved;

    /**
     * While true, pickCell returns at once and no digit prompt can open.
     */
    public boolean locked;
    private boolean digitPromptActive;

    /**
     * Indexed as [column][row]; 0 marks an empty cell, which gets neither a digit nor a fill.
     */
    private int[][] grid;
    private int[] colOffsets;
    private int[] rowOffsets;

    private Image centerImage;
    private TiledLayer background;

    private Font defaultFont;
    private Font numberFont;
    private int headerHeight;
    private int numberBaseline;

    /**
     * Colours for the selected theme, indexed by drawing role.
     */
    private int[] palette;

    private Sprite cursorSprite;

    private final Graphics canvasGraphics;

    /**
     * run keeps looping only while this still refers to its own thread; it is volatile so that a
     * change made by stopLoop on another thread is seen by the loop.
     */
    private volatile Thread thread = null;
    private boolean showFilledCells;
    private boolean useTiledBackground;
    private int themeIndex;
    private boolean alternateControls;

    /**
     * Creates new <code>Canvas</code>, instantiates all the necessary stuff, loads
     * all the necessary graphic files and reads settings from setting store.
     * @param levelId ID of the level to be edited or -1 if a new level is created.
     */
    public SudokuEditorCanvas(int levelId) {
        // false keeps key events flowing to keyPressed and keyReleased alongside the polled
        // getKeyStates.
        super(false);

        pickCooldown = 0;
        inputCooldown = 0;
        this.levelId = levelId;
        messageSeconds = 5;
        selectedCol = 4;
        selectedRow = 4;

        canvasGraphics = this.getGraphics();

        screenWidth = this.getWidth();
        screenHeight = this.getHeight();

        defaultFont = canvasGraphics.getFont();
        headerHeight = defaultFont.getHeight() + 2;

        // The theme index selects the palette and the cursor, symbol and background images.
        themeIndex = Integer.parseInt(SettingsStore.getSetting("setting_selected_theme", "1"));
        palette = Themes.themePalettes[themeIndex];

        // With -1 the grid starts as all zeros, that is, all empty cells.
        if (levelId != -1) {
            grid = LevelStore.loadLevel(levelId);
        } else {
            grid = new int[9][9];
        }

        // The board must fit between the header and a footer of the same height and within the
        // screen width.
        int targetSize = screenHeight - headerHeight * 2;
        if (screenWidth < targetSize) {
            targetSize = screenWidth;
        }
        // 16 pixels are reserved for separators and borders, and boardSize adds back the 8
        // one-pixel lines between the 9 cells. For a 176x208 screen with a 14 px font:
        // headerHeight 16, targetSize 176, cellSize = 160 / 9 = 17, boardSize = 161.
        cellSize = (targetSize - 16) / 9;
        boardSize = 9 * cellSize + 8;

        // boardX and boardY are still 0 here, so these offsets are relative to the board's
        // top-left corner. Every user adds boardX or boardY back. Eleven entries let pickCell read
        // the end of cell 8 from entry 9. With cellSize = 17, colOffsets[a] = 18a + 1, giving 1,
        // 19, ... 163, 181.
        colOffsets = new int[11];
        rowOffsets = new int[11];
        colOffsets[0] = boardX + 1;
        rowOffsets[0] = boardY + 1;
        for (int a = 1; a < 11; ++a) {
            colOffsets[a] = boardX + a * cellSize + a + 1;
            rowOffsets[a] = boardY + a * cellSize + a + 1;
        }

        // Centres the board. For 176x208 with boardSize 161: boardX = 15 / 2 - 1 = 6, and boardY =
        // 20 + (47 - 40) / 2 = 23.
        boardX = (screenWidth - boardSize) / 2 - 1;
        boardY = headerHeight + 4 + ((screenHeight - boardSize) - (headerHeight + 4) * 2) / 2;
        showFilledCells = Integer.parseInt(SettingsStore.getSetting("setting_color_finals", "1")) == 1;
        useTiledBackground =
                Integer.parseInt(SettingsStore.getSetting("setting_background", "1")) == 1;
        frameDelay = Integer.parseInt(SettingsStore.getSetting("setting_framedelay", "30"));
        moveStep = Integer.parseInt(SettingsStore.getSetting("setting_frameresolution", "2"));
        alternateControls =
                Integer.parseInt(SettingsStore.getSetting("setting_control_alternate", "1")) == 1;
        // An IOException from any image load is printed and construction carries on with the
        // objects created before it.
        try {
            // Frames of 11 by 19 pixels are cut from the theme's cursor image.
            cursorSprite =
                    new Sprite(Image.createImage(Themes.cursorImages[themeIndex]), 11, 19);
            cursorX = screenWidth / 2;
            cursorY = screenHeight / 2;
            cursorSprite.setPosition(cursorX, cursorY);

            if (Themes.symbolImages[themeIndex] != null) {
                centerImage = Image.createImage(Themes.symbolImages[themeIndex]);
            }

            if (Themes.backgroundImages[themeIndex] == null) {
                useTiledBackground = false;
            } else {
                // One more column and row of 48-pixel tiles than fits whole covers the remainder:
                // 176 / 48 + 1 = 4 columns, or 192 pixels.
                background = new TiledLayer(screenWidth / 48 + 1, screenHeight / 48 + 1,
                        Image.createImage(Themes.backgroundImages[themeIndex]), 48, 48);
                background.fillCells(0, 0, screenWidth / 48 + 1, screenHeight / 48 + 1, 1);
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        boardX = (screenWidth - boardSize) / 2 - 1;
        boardY = headerHeight + 4 + ((screenHeight - boardSize) - (headerHeight + 4) * 2) / 2;

        messageExpiry = 0;
        locked = false;
        digitPromptActive = false;
        // Font selection needs cellSize, so it comes after the layout is computed.
        loadFonts();
    }

    /**
     * Loads fonts of appropriate size.
     */
    private void loadFonts() {
        // Keeps the largest bold font whose height is below cellSize, stopping at the first size
        // that does not fit; with cellSize 17, a 15 px medium font gives numberBaseline 1. If no
        // bold size fits, the small plain font stays in use and numberBaseline stays 0.
        int[] fontSizes = new int[] { Font.SIZE_MEDIUM, Font.SIZE_LARGE };

        numberFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

        for (int a = 0; a < fontSizes.length; ++a) {
            Font tempFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, fontSizes[a]);
            if (tempFont.getHeight() < cellSize) {
                numberFont = tempFont;
                numberBaseline = (cellSize - numberFont.getHeight()) / 2;
            } else {
                break;
            }
        }
    }

    /**
     * Starts the thread :).
     */
    public final synchronized void startLoop() {
        // A second call replaces thread, which makes the earlier loop end at its next check.
        thread = new Thread(this);
        thread.start();
    }

    /**
     * Stops the thread: the loop ends at its next check.
     */
    public final synchronized void stopLoop() {
        thread = null;
    }

    /**
     * The main loop of the <code>Canvas</code>.
     */
    public final void run() {
        Thread currentThread = Thread.currentThread();

        try {
            // The loop ends once stopLoop or startLoop has changed thread; an interrupt also ends
            // it.
            while (currentThread == thread) {
                long started = System.currentTimeMillis();
                if (isShown()) {
                    // While a message is pending, input polling is skipped, so only keyPressed can
                    // dismiss the message early.
                    if (messageExpiry == -1 || System.currentTimeMillis() < messageExpiry) {
                        drawMessage();
                    } else {
                        handleInput();
                        drawBoard();
                    }
                }
                long spent = System.currentTimeMillis() - started;
                // Pads each frame to frameDelay: 12 ms of work at a delay of 30 waits 18 ms. wait
                // needs this object's monitor, hence the synchronized block.
                if (spent < frameDelay) {
                    synchronized (this) {
                        wait(frameDelay - spent);
                    }
                } else {
                    Thread.yield();
                }
            }
        } catch (InterruptedException ex) {
            return;
        }
    }

    /**
     * Handles key input (polled method).
     */
    private void handleInput() {
        // This counts down every frame, even while inputCooldown is blocking everything else.
        if (pickCooldown > 0) {
            pickCooldown--;
        }

        final int keyStates = getKeyStates();

        if (inputCooldown > 0) {
            inputCooldown--;
        } else {
            // While a digit is awaited, only keyPressed acts; polled movement and FIRE are
            // ignored.
            if (digitPromptActive) {
                return;
            }
            if ((keyStates & FIRE_PRESSED) != 0) {
                pickCell();
            }
            // Alternate controls jump one cell per key press; the default controls slide the
            // cursor moveStep pixels per frame while a key is held.
            if (alternateControls) {
                // The FIRE check above has already run, so FIRE still works while a direction key
                // is held.
                if (cursorMoved) {
                    return;
                }
                if ((keyStates & LEFT_PRESSED) != 0) {
                    moveCursor(-1, 0);
                }
                if ((keyStates & RIGHT_PRESSED) != 0) {
                    moveCursor(1, 0);
                }
                if ((keyStates & UP_PRESSED) != 0) {
                    moveCursor(0, -1);
                }
                if ((keyStates & DOWN_PRESSED) != 0) {
                    moveCursor(0, 1);
                }
            } else {
                if ((keyStates & LEFT_PRESSED) != 0) {
                    cursorX -= moveStep;
                }
                if ((keyStates & RIGHT_PRESSED) != 0) {
                    cursorX += moveStep;
                }
                if ((keyStates & UP_PRESSED) != 0) {
                    cursorY -= moveStep;
                }
                if ((keyStates & DOWN_PRESSED) != 0) {
                    cursorY += moveStep;
                }
                // Keeps the cursor's corner within the board rectangle, so pickCell never sees a
                // point left of or above the board.
                if (cursorX > boardX + boardSize) {
                    cursorX = boardX + boardSize;
                }
                if (cursorX < boardX) {
                    cursorX = boardX;
                }
                if (cursorY < boardY) {
                    cursorY = boardY;
                }
                if (cursorY > boardY + boardSize) {
                    cursorY = boardY + boardSize;
                }
                cursorSprite.setPosition(cursorX, cursorY);
            }
        }
    }

    /**
     * Moves the selection by one cell, refusing any step past column or row 0 or 8, and places the
     * cursor sprite's corner two thirds into the new cell. With boardX 6, cellSize 17 and column
     * 4: 6 + 73 + 17 - 5 = 91, which pickCell maps back to column 4.
     */
    private void moveCursor(int dCol, int dRow) {
        if (dCol < 0 && selectedCol == 0 || dRow < 0 && selectedRow == 0) {
            return;
        }
        if (dCol > 0 && selectedCol == 8 || dRow > 0 && selectedRow == 8) {
            return;
        }
        selectedCol += dCol;
        selectedRow += dRow;
        cursorMoved = true;
        cursorX = boardX + colOffsets[selectedCol] + cellSize - cellSize / 3;
        cursorY = boardY + rowOffsets[selectedRow] + cellSize - cellSize / 3;
        cursorSprite.setPosition(cursorX, cursorY);
    }

    /**
     * Handles event based keyboard input.
     * @param keyCode Code of the key pressed.
     */
    protected final void keyPressed(int keyCode) {
        // Only the number keys close the prompt; any other key leaves it open.
        if (digitPromptActive) {
            int input = -1;
            if (keyCode == Canvas.KEY_NUM0) {
                input = 0;
            }
            if (keyCode == Canvas.KEY_NUM1) {
                input = 1;
            }
            if (keyCode == Canvas.KEY_NUM2) {
                input = 2;
            }
            if (keyCode == Canvas.KEY_NUM3) {
                input = 3;
            }
            if (keyCode == Canvas.KEY_NUM4) {
                input = 4;
            }
            if (keyCode == Canvas.KEY_NUM5) {
                input = 5;
            }
            if (keyCode == Canvas.KEY_NUM6) {
                input = 6;
            }
            if (keyCode == Canvas.KEY_NUM7) {
                input = 7;
            }
            if (keyCode == Canvas.KEY_NUM8) {
                input = 8;
            }
            if (keyCode == Canvas.KEY_NUM9) {
                input = 9;
            }
            if (input != -1) {
                // 0 empties the cell. hitCol and hitRow are valid here because the prompt opens
                // only when both are found and pickCell is not reached while it stays open.
                grid[hitCol][hitRow] = input;
                digitPromptActive = false;
                // The cooldowns stop a still-held FIRE from reopening the prompt on the cells
                // under the cursor.
                inputCooldown = 10;
                pickCooldown = 15;
            }
        } else {
            // Star, pound or 0 dismiss a pending message by clearing messageExpiry, which returns
            // run to the board on its next frame.
            if (messageExpiry > 0 && (keyCode == Canvas.KEY_STAR || keyCode == Canvas.KEY_POUND
                    || keyCode == Canvas.KEY_NUM0)) {
                pickCooldown = 15;
                messageExpiry = 0;
            }
        }
    }

    /**
     * Handles key release (clears the cursor move flag if appropriate).
     * @param keyCode Keycode of the key released.
     */
    protected final void keyReleased(int keyCode) {
        cursorMoved = false;
        // Releasing any key ends the post-digit pause at once.
        if (inputCooldown > 0) {
            inputCooldown = 0;
        }
    }

    /**
     * Saves new level.
     * @param commandType The command's type; the level is saved only for Command.SCREEN.
     */
    protected final void saveLevel(int commandType) {
        // Only SCREEN commands save; any other type does nothing.
        if (commandType == Command.SCREEN) {
            // The returned id replaces levelId, so a new level (-1) gets an id and later saves
            // pass that id back to the store.
            levelId = LevelStore.saveLevel(levelId, grid);
            // With messageSeconds 5 the message shows for 5000 ms unless a key dismisses it.
            messageExpiry = System.currentTimeMillis() + (messageSeconds * 1000);
            message = "Saved as level " + levelId;
        }
    }

    /**
     * Finds the grid cell under the cursor and opens the digit prompt for it.
     */
    private void pickCell() {
        if (locked) {
            return;
        }
        // Converts the cursor position into board-relative pixels, the same frame of reference as
        // colOffsets and rowOffsets.
        int x = Math.abs(boardX - cursorX);
        int y = Math.abs(boardY - cursorY);
        hitCol = -1;
        hitRow = -1;

        // A cell covers colOffsets[a-1] up to colOffsets[a] - 2. The pixel between cells hits
        // nothing, so a press on a grid line opens no prompt. With cellSize = 17, x in 1..17 is
        // column 0 and x = 18 is a line. The clamped maximum x = boardSize (161) still lands in
        // column 8.
        for (int a = 1; a < colOffsets.length - 1; ++a) {
            if (colOffsets[a - 1] <= x && (colOffsets[a] - 2) >= x) {
                hitCol = a - 1;
            }
            if (rowOffsets[a - 1] <= y && (rowOffsets[a] - 2) >= y) {
                hitRow = a - 1;
            }
        }
        // The hit cell is recorded even during the cooldown, but the prompt opens only once the
        // cooldown has run out.
        if (hitCol != -1 && hitRow != -1 && pickCooldown == 0) {
            pickCooldown = 15;
            digitPromptActive = true;
        }
    }

    /**
     * Draws a message window (displayed after a level is saved).
     */
    private void drawMessage() {
        // Paints a rounded panel inset 10 px at the sides and 15 px at the top and bottom over the
        // background, the theme symbol at the centre and the message text 17 px above the bottom
        // edge.
        if (useTiledBackground) {
            background.paint(canvasGraphics);
        } else {
            canvasGraphics.setColor(palette[0]);
            canvasGraphics.fillRect(0, 0, screenWidth, screenHeight);
        }
        canvasGraphics.setColor(palette[10]);
        canvasGraphics.fillRoundRect(10, 15, screenWidth - 20, screenHeight - 30, 15, 15);

        canvasGraphics.setColor(palette[11]);
        canvasGraphics.drawRoundRect(10, 15, screenWidth - 20, screenHeight - 30, 15, 15);

        if (centerImage != null) {
            canvasGraphics.drawImage(centerImage, screenWidth / 2, screenHeight / 2,
                    Graphics.VCENTER | Graphics.HCENTER);
        }

        canvasGraphics.setColor(palette[12]);
        canvasGraphics.drawString(message, screenWidth / 2, screenHeight - 17, Graphics.HCENTER
                | Graphics.BOTTOM);
        // GameCanvas draws into an off-screen buffer; nothing appears until this flush.
        this.flushGraphics();
    }

    /**
     * Draws contents of the graphics buffer.
     */
    private void drawBoard() {
        if (useTiledBackground) {
            background.paint(canvasGraphics);
        } else {
            canvasGraphics.setColor(palette[0]);
            canvasGraphics.fillRect(0, 0, screenWidth, screenHeight);
        }
        canvasGraphics.setColor(palette[1]);

        // Two nested rectangles form a two-pixel outer border just outside the cell area.
        canvasGraphics.drawRect(boardX, boardY, boardSize + 1, boardSize + 1);
        canvasGraphics.drawRect(boardX - 1, boardY - 1, boardSize + 3, boardSize + 3);

        canvasGraphics.setColor(palette[2]);
        canvasGraphics.fillRect(boardX + 1, boardY + 1, boardSize, boardSize);

        // The fill origin boardX + a * cellSize + a + 1 equals boardX + colOffsets[a]; only
        // positive values are filled.
        if (showFilledCells) {
            canvasGraphics.setColor(palette[16]);
            for (int a = 0; a < 9; ++a) {
                for (int b = 0; b < 9; ++b) {
                    if (grid[a][b] != 0) {
                        if (grid[a][b] > 0) {
                            canvasGraphics.fillRect(boardX + a * cellSize + a + 1, boardY + b
                                    * cellSize + b + 1, cellSize, cellSize);
                        }
                    }
                }
            }
        }

        canvasGraphics.setColor(palette[3]);
        // Each boundary gets a one-pixel line at a * cellSize + a. Every third boundary also gets
        // lines one pixel either side, making a thicker block border.
        for (int a = 1; a < 9; ++a) {
            if (a % 3 == 0) {
                canvasGraphics.drawLine(boardX, boardY + a * cellSize + a - 1, boardX + boardSize,
                        boardY + a * cellSize + a - 1);
                canvasGraphics.drawLine(boardX, boardY + a * cellSize + a + 1, boardX + boardSize,
                        boardY + a * cellSize + a + 1);

                canvasGraphics.drawLine(boardX + a * cellSize + a - 1, boardY, boardX + a
                        * cellSize + a - 1, boardY + boardSize);
                canvasGraphics.drawLine(boardX + a * cellSize + a + 1, boardY, boardX + a
                        * cellSize + a + 1, boardY + boardSize);
            }
            canvasGraphics.drawLine(boardX + a * cellSize + a, boardY, boardX + a * cellSize + a,
                    boardY + boardSize);
            canvasGraphics.drawLine(boardX, boardY + a * cellSize + a, boardX + boardSize, boardY
                    + a * cellSize + a);
        }

        for (int a = 0; a < 9; ++a) {
            for (int b = 0; b < 9; ++b) {
                if (grid[a][b] != 0) {
                    // Digits are centred horizontally in their cell and placed numberBaseline
                    // pixels below its top.
                    canvasGraphics.setFont(numberFont);
                    canvasGraphics.setColor(palette[4]);
                    canvasGraphics.drawString(Integer.toString(grid[a][b]), boardX + colOffsets[a]
                            + cellSize / 2, boardY + rowOffsets[b] + numberBaseline, Graphics.HCENTER
                            | Graphics.TOP);
                }
            }
        }
        // The default font is restored for the header and footer text.
        canvasGraphics.setFont(defaultFont);
        if (digitPromptActive) {
            if (hitCol != -1 && hitRow != -1) {
                canvasGraphics.setColor(palette[7]);
                // The outline sits one pixel inside the cell edges.
                canvasGraphics.drawRect(boardX + colOffsets[hitCol], boardY + rowOffsets[hitRow],
                        cellSize - 1, cellSize - 1);
            }
        }

        // Two lines of different widths underline the title in the header band.
        canvasGraphics.setColor(palette[8]);
        canvasGraphics.drawLine(9, headerHeight - 2, screenWidth - 9, headerHeight - 2);
        canvasGraphics.drawLine(5, headerHeight, screenWidth - 5, headerHeight);

        canvasGraphics.setColor(palette[9]);
        canvasGraphics.drawString("Editor", screenWidth / 2, 0, Graphics.HCENTER
                | Graphics.TOP);
        // The footer band with the prompt text appears only while a digit is awaited.
        if (digitPromptActive) {
            canvasGraphics.setColor(palette[8]);
            canvasGraphics.drawLine(0, screenHeight - headerHeight, screenWidth, screenHeight
                    - headerHeight);

            canvasGraphics.setColor(palette[9]);
            canvasGraphics.drawString("Enter a digit...", 2, screenHeight, Graphics.LEFT
                    | Graphics.BOTTOM);

        }
        // The cursor is painted last so that it lies above the board and the digits.
        cursorSprite.paint(canvasGraphics);

        this.flushGraphics();
    }
}

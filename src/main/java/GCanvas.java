import java.io.IOException;
import java.util.Stack;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.game.TiledLayer;

public class GCanvas extends GameCanvas implements Runnable {

    public final int frameDelay = 30;  // Milliseconds between frames
    public final int board_size = 9;
    public final int msg_default_ttl = 50;
    public final int focus_default_ttl = 80;
    public final int msg_ttl_forever = -1;
    public final int gridsize = 14;
    private int key_delay = 0;
    private int update_delay = 0;
    private int level_id;
    private long gameDuration;
    private long time_start;
    private long time_end;
    // Position of the grid, and screen
    private int loc_x;
    private int loc_y;
    private int screen_x;
    private int screen_y;
    // Cursor position on screen
    private int cursor_x;
    private int cursor_y;
    // This is the full length of the grid; currently a 9x9 grid
    private int length;
    // Position from 0-8 of the main board to place a digit
    private int x;
    private int y;
    // position + time-to-live to hightlight a hint
    private int focus_x;
    private int focus_y;
    private int focus_ttl;
    // Set once the board is completely filled
    public boolean game_won;
    private boolean selection_mode;
    private int game_board[][];
    private boolean game_board_final[][];
    private int game_board_constraint_x[];
    private int game_board_constraint_y[];
    // We have digits with and without a bold outer edge, when we lock
    // them in place to indicate this is a constant.
    private Image numbers_pics[] = new Image[10],
            numbers_bold_pics[] = new Image[10], symbol;
    private TiledLayer bg;
    private Sprite cursor;
    private String game_title;
    private Stack step_back;
    private final Graphics graphics;
    private volatile Thread animationThread = null;
    private boolean setting_use_sound;
    private boolean setting_enable_hud;
    private boolean setting_show_clock;
    private boolean setting_control_mouse;
    private boolean setting_background;
    private int msg_ttl;
    private String msg_msg;

    public GCanvas(String game_title, int level_id) {

        super(false);

        this.game_title = game_title;
        this.level_id = level_id;

        this.graphics = getGraphics();

        // Get the screen dimensions
        this.screen_x = getWidth();
        this.screen_y = getHeight();

        // Board span in pixels: nine 14-pixel cells plus eight 1-pixel lines, 9*14 + 8 = 134.
        // Cursor clamping, scroll limits and the board frame in draw() all rely on this value.
        this.length = 134;

        //allocate space for the grid coordinates
        this.game_board_constraint_x = new int[board_size + 2];
        this.game_board_constraint_y = new int[board_size + 2];
        //here we are allocating space the coordinates of the main grid points, one line at a time
        this.game_board_constraint_x[0] = loc_x + 1;
        this.game_board_constraint_y[0] = loc_y + 1;

        for (int i = 1; i < this.game_board_constraint_x.length; i++) {
            // Cell i starts at 15*i + 1, e.g. index 3 is 46. The extra entries past index 8 give
            // the right and bottom edge of the last cell.
            this.game_board_constraint_x[i] = loc_x + (gridsize * i) + i + 1;
            this.game_board_constraint_y[i] = loc_y + (gridsize * i) + i + 1;
        }

        // Large screens default to mouse controlled input,
        // small screens default to digital pad input
        if (this.screen_x >= this.length && this.screen_y >= 176) {
            this.setting_control_mouse = true;
        } else

        // Read from the settings if we have forced the mouse control override on
        if (Integer.parseInt(Settings.getSetting("setting_forcemouse", "0")) == 1) {
            this.setting_control_mouse = true;
        } else {
            this.setting_control_mouse = false;
        }
        this.setting_use_sound = Integer.parseInt(Settings.getSetting("setting_use_sound", "1")) == 1;
        this.setting_enable_hud = Integer.parseInt(Settings.getSetting("setting_enable_hud", "1")) == 1;
        this.setting_show_clock = Integer.parseInt(Settings.getSetting("setting_show_clock", "1")) == 1;
        this.setting_background = Integer.parseInt(Settings.getSetting("setting_background", "1")) == 1;

        try {
            this.cursor = new Sprite(Image.createImage("/cursor.png"), 11, 19);
            this.cursor_x = this.screen_x / 2;
            this.cursor_y = this.screen_y / 2;


            this.cursor.setPosition(this.cursor_x, this.cursor_y);

            this.symbol = Image.createImage("/symbol.png");


            // Adding one tile in each direction covers screens whose size is not a multiple of the
            // 48-pixel tile.
            this.bg = new TiledLayer((this.screen_x / 48) + 1, (this.screen_y / 48) + 1, Image.createImage("/bg.png"), 48, 48);
            this.bg.fillCells(0, 0, (this.screen_x / 48) + 1, (this.screen_y / 48) + 1, 1);
            for (int i = 0; i < 10; i++) {
                // Load all the static and bold image .pngs
                this.numbers_pics[i] = Image.createImage("/" + i + ".png");
                this.numbers_bold_pics[i] = Image.createImage("/b_" + i + ".png");
            }
        } catch (IOException e) {
            // If any image fails to load, the rest of the loop is skipped and its fields stay
            // null. draw() would then fail on the first missing picture.
            e.printStackTrace();
        }

        new_game();
    }

    public void new_game() {

        this.time_start = System.currentTimeMillis();

        // The board may hold 0 for an empty cell and 1..9 otherwise. Those values index the
        // 10-entry picture arrays directly.
        this.game_board = GameLoader.getLevel(this.level_id);
        this.game_board_final = new boolean[this.board_size][this.board_size];

        this.step_back = new Stack();

        for (int i = 0; i < this.board_size; i++) {
            for (int j = 0; j < this.board_size; j++) {
                // Every nonzero cell in the loaded level is locked. Digits the player enters later
                // are never added to game_board_final.
                if (this.game_board[i][j] != 0) {
                    this.game_board_final[i][j] = true; //this digit is given by the level and can't be changed
                }
            }
        }

        if (this.screen_x > this.length) {
            // Centres the board horizontally. On narrow screens it starts at the left edge, and
            // the d-pad scrolling in update_game() moves it from there.
            this.loc_x = (this.screen_x - this.length) / 2;
        } else {
            this.loc_x = 0;
        }

        this.loc_y = 21;

        // Initialize variables that handle animated messages / pop ups
        this.msg_ttl = 0;
        this.focus_ttl = 0;

        // Winning status is now false for a new game
        this.game_won = false;

        // Selection mode is the screen used to enter the number associated with a tile
        this.selection_mode = false;
    }

    public synchronized void start() {
        this.animationThread = new Thread(this);
        this.animationThread.start();

        // Backdates time_start by the time already played, so that a stop/start pair does not count
        // the paused interval.
        this.time_start = System.currentTimeMillis() - this.gameDuration;
    }

    public synchronized void stop() {
        this.gameDuration = System.currentTimeMillis() - this.time_start;

        // Clearing the field makes the loop in run() end after its current frame, because the
        // thread no longer matches animationThread.
        this.animationThread = null;
    }

    public void run() {
        Thread currentThread = Thread.currentThread();
        try {
            while (currentThread == animationThread) {
                long startTime = System.currentTimeMillis();
                /* Update game display */
                if (this.isShown()) {
                    // A message frame takes the place of the normal update and draw. While msg_ttl
                    // counts down, input is not polled and the board is not shown. With
                    // msg_ttl_forever the message stays up until msg_ttl is changed elsewhere.
                    if (this.msg_ttl <= 0 && this.msg_ttl != this.msg_ttl_forever) {
                        this.update_game();
                        this.draw();
                    } else {
                        if (this.msg_ttl != this.msg_ttl_forever) {
                            this.msg_ttl--;
                        }
                        this.drawMessage();
                    }
                }

                // Delay depending on how far we are behind.
                long timeDiff = System.currentTimeMillis() - startTime;
                // Waits only for the rest of the 30 ms frame. For example, a 12 ms frame waits 18
                // ms. A frame that overran just yields and moves on.
                if (timeDiff < frameDelay) {
                    synchronized (this) {
                        wait((long) frameDelay - timeDiff);
                    }
                } else {
                    Thread.yield();
                }
            }
        } catch (InterruptedException ie) {
        }
    }

    private void update_game() {

        if (this.key_delay > 0) {
            this.key_delay--;
        }

        if (this.focus_ttl > 0) {
            this.focus_ttl--;
        }

        // The key state is read before the delay check, so keys pressed during a pause do not pile
        // up and fire when it ends.
        int keyStates = getKeyStates();

        // Skip input handling while an update delay is pending
        if (this.update_delay > 0) {
            this.update_delay--;
            return;
        }

        // While a digit is being chosen, the board ignores game keys. keyPressed() handles the
        // number keys instead.
        if (this.selection_mode) {
            return;
        }

        if (this.setting_control_mouse) {
            // Fire selects the cell under the cursor
            if ((keyStates & FIRE_PRESSED) != 0) {
                clickPoint();
            }

            if ((keyStates & LEFT_PRESSED) != 0) {
                this.cursor_x -= 2;
            }
            if ((keyStates & RIGHT_PRESSED) != 0) {
                this.cursor_x += 2;
            }
            if ((keyStates & UP_PRESSED) != 0) {
                this.cursor_y -= 2;
            }
            if ((keyStates & DOWN_PRESSED) != 0) {
                this.cursor_y += 2;
            }

            // Keeps the cursor inside the board span, so clickPoint() can map any cursor position
            // to a cell.
            if (this.cursor_x > this.loc_x + this.length) {
                this.cursor_x = this.loc_x + this.length;
            }
            if (this.cursor_x < this.loc_x) {
                this.cursor_x = this.loc_x;
            }
            if (this.cursor_y < this.loc_y) {
                this.cursor_y = this.loc_y;
            }
            if (this.cursor_y > this.loc_y + this.length) {
                this.cursor_y = this.loc_y + this.length;
            }
            // Update the cursor's position
            this.cursor.setPosition(this.cursor_x, this.cursor_y);

        } else {
            // Fire selects the cell under the cursor
            if ((keyStates & FIRE_PRESSED) != 0) {
                clickPoint();
            }

            if ((keyStates & LEFT_PRESSED) != 0) {
                // Here the board moves rather than the cursor, which stays at the screen centre.
                // The board moves opposite to the key pressed, so the view pans in the key's
                // direction.
                this.loc_x += 2;
            }
            if ((keyStates & RIGHT_PRESSED) != 0) {
                this.loc_x -= 2;
            }
            if ((keyStates & UP_PRESSED) != 0) {
                this.loc_y += 2;
            }
            if ((keyStates & DOWN_PRESSED) != 0) {
                this.loc_y -= 2;
            }
            // Scrolling is limited so that some part of the board always stays under the fixed
            // centre cursor.
            if (this.loc_x > this.screen_x / 2) {
                this.loc_x = this.screen_x / 2;
            }
            if (this.loc_x < -this.length + this.screen_x / 2) {
                this.loc_x = -this.length + this.screen_x / 2;
            }
            if (this.loc_y > this.screen_y / 2) {
                this.loc_y = this.screen_y / 2;
            }
            if (this.loc_y < -this.length + this.screen_y / 2) {
                this.loc_y = -this.length + this.screen_y / 2;
            }
        }
    }

    // keypress for number choice on the selection screen
    protected void keyPressed(int keyCode) {
        if (this.selection_mode) {
            int p = -1;

            if (keyCode == Canvas.KEY_NUM0) {
                p = 0;
            }
            if (keyCode == Canvas.KEY_NUM1) {
                p = 1;
            }
            if (keyCode == Canvas.KEY_NUM2) {
                p = 2;
            }
            if (keyCode == Canvas.KEY_NUM3) {
                p = 3;
            }
            if (keyCode == Canvas.KEY_NUM4) {
                p = 4;
            }
            if (keyCode == Canvas.KEY_NUM5) {
                p = 5;
            }
            if (keyCode == Canvas.KEY_NUM6) {
                p = 6;
            }
            if (keyCode == Canvas.KEY_NUM7) {
                p = 7;
            }
            if (keyCode == Canvas.KEY_NUM8) {
                p = 8;
            }
            if (keyCode == Canvas.KEY_NUM9) {
                p = 9;
            }
            if (p != -1) {
                // The previous value is saved before any change, including a move that fails
                // validation and leaves the cell as it was.
                this.logStep();
                if (p == 0) {
                    // Key 0 clears the cell without validation.
                    this.game_board[this.x][this.y] = 0;
                } else {
                    if (this.validateMove(p)) {
                        this.game_board[this.x][this.y] = p;
                        // The game is won once all cells are filled
                        if (this.gameWon()) {
                            this.time_end = System.currentTimeMillis();
                            this.msg_msg = "You solved it!";
                            this.msg_ttl = this.msg_ttl_forever;
                            // Number of seconds to complete
                            GameLoader.setLevelComplete(this.level_id, (int) (this.time_end - this.time_start) / 1000);
                            this.game_won = true;
                        }
                    } else {
                        // validateMove() already set msg_msg to the reason. This shows it for 50
                        // frames.
                        this.msg_ttl = this.msg_default_ttl;
                    }
                }
                this.selection_mode = false;

                // Pause input handling for a few frames
                this.update_delay = 10;
                this.key_delay = 15;
            }
        }
    }

    // keyreleased support. Reset the update delay if applicable
    protected void keyReleased(int keyCode) {
        if (this.update_delay > 0) {
            this.update_delay = 0;
        }
    }

    /**
     * x indexes the first array dimension and y the second. The "column" and "row" messages follow
     * that layout. A value p is rejected if it already appears in the same line or 3x3 square, not
     * counting the target cell itself.
     */
    private boolean validateMove(int p) {
        // check if it is in the right column
        for (int i = 0; i < this.board_size; i++) {
            if (this.y == i) {
                continue;
            }

            if (this.game_board[this.x][i] == p) {
                this.msg_msg = "Column overlap";
                return false;
            }
        }

        // check if it is in the right row
        for (int i = 0; i < this.board_size; i++) {
            if (this.x == i) {
                continue;
            }

            if (this.game_board[i][this.y] == p) {
                this.msg_msg = "Row overlap";
                return false;
            }
        }

        // check if it is in the right square

        // Calculate the x and y coord of the square that the current cell belongs to
        int px = (this.x / 3) * 3;
        int py = (this.y / 3) * 3;

        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                if ((px + i == this.x) && (py + j == this.y)) {
                    continue;
                }

                if (this.game_board[px + i][py + j] == p) {
                    this.msg_msg = "Square overlap";
                    return false;
                }

            }
        }

        return true;
    }

    private boolean gameWon() {

        for (int i = 0; i < this.board_size; i++) {
            for (int j = 0; j < this.board_size; j++) {
                if (this.game_board[i][j] == 0) {
                    return false;
                }

            }
        }

        return true;
    }

    private void clickPoint() {

        if (this.game_won) {
            return;
        }

        // These are cursor offsets from the board origin. Math.abs only matters in d-pad mode,
        // where the origin can be right of or below the cursor.
        int px = Math.abs(this.loc_x - this.cursor_x);
        int py = Math.abs(this.loc_y - this.cursor_y);

        this.x = -1;
        this.y = -1;

        for (int i = 1; i < this.game_board_constraint_x.length - 1; i++) {
            // The "- 2" leaves out the 1-pixel grid line between cells. A click that lands on a
            // line matches no cell, so x or y stays -1.
            if (this.game_board_constraint_x[i - 1] <= px && this.game_board_constraint_x[i] - 2 >= px) {
                this.x = i - 1;
            }

            if (this.game_board_constraint_y[i - 1] <= py && this.game_board_constraint_y[i] - 2 >= py) {
                this.y = i - 1;
            }
        }

        // To be able to click a cell it must not be final, and ensure that we are not on a cooldown
        if (this.x == -1 || this.y == -1 || this.game_board_final[this.x][this.y] || this.key_delay != 0) {
            return;
        }

        // Set a key ignoring delay of 15 frames
        this.key_delay = 15;

        // start selection mode to select a number
        this.selection_mode = true;
    }

    public void stepBack() {
        if (this.game_won) {
            return;
        }

        if (!this.step_back.empty()) {
            // Pop a step from our steps stack. Each step being a entry consisting of the x, y coord and previous value.
            int step[] = (int[]) this.step_back.pop();

            // Reset the value back to its previous setting
            this.game_board[step[0]][step[1]] = step[2];
            this.focus_x = step[0];
            this.focus_y = step[1];
            // Add animation delay
            this.focus_ttl = this.focus_default_ttl;
        }
    }

    private void logStep() {
        this.step_back.push(new int[]{
                    this.x, this.y, game_board[this.x][this.y]
                });

    }

    /**
     * This looks for the first empty cell, in row-major order, where only one digit fits. It does
     * no deeper solving, so a solvable board can still get "No clue".
     */
    public void showHint() {
        if (this.game_won) {
            return;
        }

        // Increase hint count by 1
        Settings.setSetting("hints_used", Integer.toString(Integer.parseInt(Settings.getSetting("hints_used", "0")) + 1));

        for (int i = 0; i < this.board_size; i++) {
            for (int j = 0; j < this.board_size; j++) {
                if (this.game_board[i][j] == 0) {
                    boolean c[] = new boolean[this.board_size];

                    for (int k = 0; k < this.board_size; k++) {
                        if (k == i) {
                            continue;
                        }

                        if (this.game_board[k][j] != 0) {
                            // The digit d is stored at index d - 1. Digits are 1..9, so the index
                            // stays within the 9-entry array.
                            c[this.game_board[k][j] - 1] = true;
                        }
                    }

                    for (int k = 0; k < this.board_size; k++) {
                        if (k == j) {
                            continue;
                        }

                        if (this.game_board[i][k] != 0) {
                            c[this.game_board[i][k] - 1] = true;
                        }
                    }

                    int px = (i / 3) * 3;
                    int py = (j / 3) * 3;

                    for (int k = 0; k < 3; k++) {
                        for (int l = 0; l < 3; l++) {
                            if (this.game_board[px + k][py + l] == 0 || ((px + k == i) && (py + l == j))) {
                                continue;
                            }

                            c[this.game_board[px + k][py + l] - 1] = true;
                        }
                    }

                    int cnt = 0;
                    for (int k = 0; k < this.board_size; k++) {
                        if (!c[k]) {
                            cnt++;
                        }

                    }

                    // We want a number that only has achoice for one value
                    if (cnt == 1) {
                        // Exactly one entry is false, so this scan always stops before board_size.
                        int myrem = 0;
                        while (myrem < this.board_size) {
                            if (!c[myrem]) {
                                break;
                            }

                            myrem++;
                        }
                        // The coordinates are shown 1-based, in the order (first index, second
                        // index).
                        this.msg_msg = "Hint: (" + (i + 1) + "," + (j + 1) + ") = " + (myrem + 1);
                        this.msg_ttl = this.msg_default_ttl;
                        this.focus_x = i;
                        this.focus_y = j;
                        // Add animation delay
                        this.focus_ttl = this.focus_default_ttl;
                        return;
                    }
                }

            }
        }

        // Increase failed hint count by 1
        Settings.setSetting("hints_failed", Integer.toString(Integer.parseInt(Settings.getSetting("hints_failed", "0")) + 1));

        this.msg_msg = "Hint: No clue!";
        this.msg_ttl = this.msg_default_ttl;
    }

    private void drawMessage() {
        if (this.setting_background) {
            this.bg.paint(this.graphics);
        } else {
            this.graphics.setColor(0xffffff);
            this.graphics.fillRect(0, 0, this.screen_x, this.screen_y);
        }

        this.graphics.setColor(64, 64, 64);
        this.graphics.fillRoundRect(10, 15, this.screen_x - 20, this.screen_y - 30, 15, 15);

        this.graphics.setColor(0xff0000);
        this.graphics.drawRoundRect(10, 15, this.screen_x - 20, this.screen_y - 30, 15, 15);

        this.graphics.drawImage(this.symbol, this.screen_x / 2, this.screen_y / 2, Graphics.HCENTER | Graphics.VCENTER);
        // Moving the text up by half a font height centres the message on top of the symbol image.
        this.graphics.drawString(msg_msg, this.screen_x / 2, (this.screen_y / 2) - (Font.getDefaultFont().getHeight() / 2), Graphics.TOP | Graphics.HCENTER);

        this.flushGraphics();
    }

    private void draw() {
        if (this.setting_background) {
            this.bg.paint(this.graphics);
        } else {
            this.graphics.setColor(0xffffff);
            this.graphics.fillRect(0, 0, this.screen_x, this.screen_y);
        }

        // Draw the outer boundary of the board
        this.graphics.setColor(0x000000);
        this.graphics.drawRect(this.loc_x, this.loc_y, this.length + 1, this.length + 1);
        this.graphics.drawRect(this.loc_x - 1, this.loc_y - 1, this.length + 3, this.length + 3);

        this.graphics.setColor(0xffffff);
        // The white fill covers one pixel less than the frame on each side, so the 1-pixel border
        // stays visible.
        this.graphics.fillRect(this.loc_x + 1, this.loc_y + 1, this.length, this.length);

        // Setup the grid lines
        this.graphics.setColor(64, 64, 64);
        for (int i = 1; i < this.board_size; i++) {
            //handle the number divisor of 3
            if (i % 3 == 0) {
                this.graphics.drawLine(this.loc_x, this.loc_y + (gridsize * i) + i - 1, this.loc_x + this.length, this.loc_y + (gridsize * i) + i - 1);
                this.graphics.drawLine(this.loc_x, this.loc_y + (gridsize * i) + i + 1, this.loc_x + this.length, this.loc_y + (gridsize * i) + i + 1);
                this.graphics.drawLine(this.loc_x + (gridsize * i) + i - 1, this.loc_y, this.loc_x + (gridsize * i) + i - 1, this.loc_y + this.length);
                this.graphics.drawLine(this.loc_x + (gridsize * i) + i + 1, this.loc_y, this.loc_x + (gridsize * i) + i + 1, this.loc_y + this.length);
            }
            this.graphics.drawLine(this.loc_x + (gridsize * i) + i, this.loc_y, this.loc_x + (gridsize * i) + i, this.loc_y + this.length);
            this.graphics.drawLine(this.loc_x, this.loc_y + (gridsize * i) + i, this.loc_x + this.length, this.loc_y + (gridsize * i) + i);
        }

        // Display all the digits on the array that are non-zero. Digits that are
        // final (i.e. we can't change it) are painted bold.
        for (int i = 0; i < this.board_size; i++) {
            for (int j = 0; j < this.board_size; j++) {
                if (this.game_board[i][j] != 0) {
                    if (this.game_board_final[i][j]) {
                        // The offset of 2 insets the digit picture inside its 14-pixel cell.
                        this.graphics.drawImage(this.numbers_bold_pics[this.game_board[i][j]], this.loc_x + this.game_board_constraint_x[i] + 2, this.loc_y + this.game_board_constraint_y[j] + 2, Graphics.TOP | Graphics.LEFT);
                    } else {
                        this.graphics.drawImage(this.numbers_pics[this.game_board[i][j]], this.loc_x + this.game_board_constraint_x[i] + 2, this.loc_y + this.game_board_constraint_y[j] + 2, Graphics.TOP | Graphics.LEFT);
                    }
                }
            }
        }

        // Draw any hightlights
        if (this.focus_ttl > 0) {
            this.graphics.setColor(0xC000);

            // The 13x13 outline matches a cell's interior, from its start offset to just before
            // the next grid line.
            this.graphics.drawRect(this.loc_x + this.game_board_constraint_x[this.focus_x], this.loc_y + this.game_board_constraint_y[this.focus_y], 13, 13);
        }

        // Draw a red rectangle on the selected cell
        if (this.selection_mode && this.x != -1 && this.y != -1) {
            this.graphics.setColor(0xff0000);

            this.graphics.drawRect(this.loc_x + this.game_board_constraint_x[this.x], this.loc_y + this.game_board_constraint_y[this.y], 13, 13);
        }

        // Paint the menu bar
        if (this.setting_enable_hud) {
            // Display the title menu bar
            if (!this.setting_control_mouse) {
                this.graphics.setColor(0);
                this.graphics.fillRect(0, 0, this.screen_x, 17);
                this.graphics.setColor(0xc0c0c0);
                this.graphics.drawLine(0, 17, this.screen_x, 17);
            } else {
                this.graphics.setColor(0);
                this.graphics.drawLine(9, 15, this.screen_x - 9, 15);
                this.graphics.drawLine(5, 17, this.screen_x - 5, 17);
            }
            this.graphics.drawString(this.game_title, this.screen_x / 2, 0, Graphics.TOP | Graphics.HCENTER);

            // Display the time in seconds since a new game started
            if (this.setting_show_clock) {
                if (!this.setting_control_mouse) {
                    this.graphics.setColor(0);
                    this.graphics.fillRect(0, this.screen_y - 17, this.screen_x, this.screen_y);
                    this.graphics.setColor(0xc0c0c0);
                    this.graphics.drawLine(0, this.screen_y - 17, this.screen_x, this.screen_y - 17);
                } else {
                    this.graphics.setColor(0);
                    this.graphics.drawLine(0, this.screen_y - 17, this.screen_x, this.screen_y - 17);
                }
                this.graphics.drawString(((System.currentTimeMillis() - this.time_start) / 1000L) + "s", this.screen_x, this.screen_y, Graphics.BOTTOM | Graphics.RIGHT);
            }
        }

        // Draw selection menu
        if (this.selection_mode) {
            // The footer bar is drawn here only if the clock section has not already drawn it.
            if (!this.setting_enable_hud || !this.setting_show_clock) {
                if (!this.setting_control_mouse) {
                    this.graphics.setColor(0);
                    this.graphics.fillRect(0, this.screen_y - 17, this.screen_x, this.screen_y);
                    this.graphics.setColor(0xc0c0c0);
                    this.graphics.drawLine(0, this.screen_y - 17, this.screen_x, this.screen_y - 17);
                } else {
                    this.graphics.setColor(0);
                    this.graphics.drawLine(0, this.screen_y - 17, this.screen_x, this.screen_y - 17);
                }
            }
            this.graphics.drawString("Enter a digit...", 2, this.screen_y, Graphics.BOTTOM | Graphics.LEFT);
        }
        cursor.paint(this.graphics);
        this.flushGraphics();
    }
}
